/*
 * Parcelable event that carries a string key and an optional Bundle of extras. writeToParcel
 * writes the key and then the bundle, and CREATOR reads them back in the same order. The key must
 * not be null when it is read back.
 */
package billing6

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class BillingEvent(val key: String, val extras: Bundle? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeBundle(extras)
    }

    companion object CREATOR : Parcelable.Creator<BillingEvent> {

        override fun createFromParcel(parcel: Parcel): BillingEvent {
            return BillingEvent(parcel.readString()!!, parcel.readBundle(BillingEvent::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<BillingEvent?> {
            return arrayOfNulls(size)
        }
    }
}
