/*
 * Carries the ad click page config through a Parcel. writeToParcel and createFromParcel must keep
 * the same order: background colour, then status bar colour, then showTitle.
 */
package fh

import android.os.Parcel
import android.os.Parcelable

/**
 * How the ad click-through page looks: toolbar and status bar colours (colour resource ids, null
 * for the layout's own) and whether the page's title shows.
 */
class AdClickPluginConfig(
    val backgroundColor: Int? = null,
    val statusBarColor: Int? = null,
    val showTitle: Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue records null, unlike writeInt, so a null colour survives the round trip.
        parcel.writeValue(backgroundColor)
        parcel.writeValue(statusBarColor)
        // The boolean is written as 1 or 0 and read back as true only for 1.
        parcel.writeInt(if (showTitle) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<AdClickPluginConfig> {
        override fun createFromParcel(parcel: Parcel) = AdClickPluginConfig(
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readInt() == 1
        )

        /**
         * Parcelable needs this to build typed arrays; the slots start as null.
         */
        override fun newArray(size: Int): Array<AdClickPluginConfig?> = arrayOfNulls(size)
    }
}
