/*
 * A next-content provider that also exposes the upcoming video as non-null.
 */
package com.veltavo.tve.player

import com.veltavo.luna.data.models.Video
import com.veltavo.player.playnext.NextContentProvider

interface UpNextMetaDataProvider : NextContentProvider {

    val nextContent: Video
}
