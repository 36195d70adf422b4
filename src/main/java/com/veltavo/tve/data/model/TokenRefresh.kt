/*
 * Wraps an optional refresh flag so it can be passed as a Parcelable while keeping null distinct
 * from false.
 */
package com.veltavo.tve.data.model

import android.os.Parcel
import android.os.Parcelable

data class TokenRefresh(
    val shouldRefreshToken: Boolean? = null
): Parcelable {
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Null writes a single 0 marker, and a value writes a 1 marker followed by the flag, so
        // true becomes 1,1 and false becomes 1,0. The constructor reads the second int only after
        // a nonzero marker.
        if (shouldRefreshToken == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (shouldRefreshToken) 1 else 0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TokenRefresh> {
            override fun createFromParcel(parcel: Parcel) = TokenRefresh(parcel)
            override fun newArray(size: Int) = arrayOfNulls<TokenRefresh>(size)
        }
    }
}
