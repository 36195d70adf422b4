/*
 * Reads display values off a Video and turns null into an empty string.
 */
package com.veltavo.luna.utils

import com.veltavo.luna.data.models.Video

object VideoUtils {
    /** The name of the video's show; empty for a video of no show. */
    fun getShowName(video: Video): String = video.showName.orEmpty()
}
