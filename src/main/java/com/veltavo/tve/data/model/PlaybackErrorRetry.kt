/*
 * Carries an error title, an error message and a retry-button flag, and can be serialized with
 * kotlinx.serialization or passed as a Parcelable. The private parcel constructor must read the
 * fields in the same order that writeToParcel writes them.
 */
package com.veltavo.tve.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class PlaybackErrorRetry(
    val retryButtonEnabled: Boolean = false,
    val errorTitle: String? = null,
    val errorMessage: String? = null,
): Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is written as 1 for true and 0 for false, and the constructor reads any nonzero
        // int back as true.
        parcel.writeInt(if (retryButtonEnabled) 1 else 0)
        parcel.writeString(errorTitle)
        parcel.writeString(errorMessage)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlaybackErrorRetry> {
            override fun createFromParcel(parcel: Parcel) = PlaybackErrorRetry(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PlaybackErrorRetry>(size)
        }
    }
}
