/*
 * Holds an event key and an optional Bundle of parameters, and makes them Parcelable. The key is
 * written before the bundle and read back in that same order through CREATOR.
 */
package app.analytics.events

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class AnalyticsEvent(
    val key: String,
    val bundle: Bundle? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeBundle(bundle)
    }

    internal class EventCreator : Parcelable.Creator<AnalyticsEvent> {
        override fun createFromParcel(parcel: Parcel) =
            AnalyticsEvent(parcel.readString()!!, parcel.readBundle(AnalyticsEvent::class.java.classLoader))

        override fun newArray(size: Int) = arrayOfNulls<AnalyticsEvent>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnalyticsEvent> = EventCreator()
    }
}
