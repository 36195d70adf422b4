/*
 * Holds optional version strings, call-to-action, header, message, help, link and colour text,
 * plus two optional flags. It can be serialized with kotlinx.serialization or passed as a
 * Parcelable. The parcel stores values by position with no names, so writeToParcel and the private
 * constructor must keep the same field order.
 */
package com.veltavo.tve.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Versions(
    val minimumVersion: String? = null,
    val recommendedVersion: String? = null,
    val ctaAction: String? = null,
    val ctaText: String? = null,
    val hideCTA: Boolean? = null,
    val updateHeader: String? = null,
    val updateMessage: String? = null,
    val helpURL: String? = null,
    val deepLink: String? = null,
    val textColor: String? = null,
    val helpTextVisibility: Boolean? = null
): Parcelable {
    /**
     * Each nullable Boolean reads a marker int, and a second int only when the marker is nonzero,
     * which keeps the next readString aligned with what was written.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(minimumVersion)
        parcel.writeString(recommendedVersion)
        parcel.writeString(ctaAction)
        parcel.writeString(ctaText)
        // Null writes one 0, and a value writes 1 and then the flag, so hideCTA = false is written
        // as 1, 0.
        if (hideCTA == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (hideCTA) 1 else 0)
        }
        parcel.writeString(updateHeader)
        parcel.writeString(updateMessage)
        parcel.writeString(helpURL)
        parcel.writeString(deepLink)
        parcel.writeString(textColor)
        // This flag is written last, so any new field added after it must also be read last in the
        // constructor.
        if (helpTextVisibility == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (helpTextVisibility) 1 else 0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Versions> {
            override fun createFromParcel(parcel: Parcel) = Versions(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Versions>(size)
        }
    }
}
