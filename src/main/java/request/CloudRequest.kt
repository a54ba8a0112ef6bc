/*
 * Carries a cloud request between Android components as a Parcelable, whose writer and creator
 * must keep the same field order, because a parcel is read back by position.
 */
package request

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * A request one device posts to the cloud for others: addressee "*" means every device, "h1:w9"
 * the wearable w9 of handheld h1. success marks it fulfilled; after expire it is dropped.
 */
data class CloudRequest(
    val id: String,
    val source: String,
    val addressee: String,
    val action: String,
    val parameter: String?,
    val success: Boolean,
    val created: Date,
    val expire: Date
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(source)
        out.writeString(addressee)
        out.writeString(action)
        out.writeString(parameter)
        // The flag travels as an int, and reading treats only 1 as true.
        out.writeInt(if (success) 1 else 0)
        // Dates travel as epoch milliseconds and are rebuilt as new Date objects.
        out.writeLong(created.time)
        out.writeLong(expire.time)
    }

    companion object CREATOR : Parcelable.Creator<CloudRequest> {
        /**
         * Every string but parameter is asserted non-null, so a parcel with a null id, source,
         * addressee or action throws on read.
         */
        override fun createFromParcel(parcel: Parcel): CloudRequest = CloudRequest(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt() == 1,
            Date(parcel.readLong()),
            Date(parcel.readLong())
        )

        override fun newArray(size: Int): Array<CloudRequest?> = arrayOfNulls(size)
    }
}
