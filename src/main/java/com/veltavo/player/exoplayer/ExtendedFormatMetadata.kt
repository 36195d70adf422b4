/*
 * Carries a dynamic range type and an optional manifest MIME type as a Media3 metadata entry that
 * can be parceled; writeToParcel and createFromParcel must handle the fields in the same order.
 */
package com.veltavo.player.exoplayer

import android.os.Parcel
import android.os.Parcelable
import androidx.media3.common.Metadata
import com.veltavo.player.common.models.DynamicRangeType

data class ExtendedFormatMetadata(
    val dynamicRangeType: DynamicRangeType = DynamicRangeType.UNKNOWN,
    val manifestMimeType: String? = null,
) : Metadata.Entry {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stored by ordinal, so reading it back depends on DynamicRangeType keeping the same
        // constant order.
        dest.writeInt(dynamicRangeType.ordinal)
        dest.writeString(manifestMimeType)
    }

    companion object CREATOR : Parcelable.Creator<ExtendedFormatMetadata> {
        override fun createFromParcel(parcel: Parcel): ExtendedFormatMetadata {
            return ExtendedFormatMetadata(
                dynamicRangeType = DynamicRangeType.values()[parcel.readInt()],
                manifestMimeType = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<ExtendedFormatMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
