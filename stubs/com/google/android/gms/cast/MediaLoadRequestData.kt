// Stand-in for the Cast SDK's MediaLoadRequestData (play-services-cast is not served): a load
// request, the media info and the position to start at.
package com.google.android.gms.cast

class MediaLoadRequestData private constructor(val mediaInfo: MediaInfo?, val currentTime: Long) {
    class Builder {
        private var mediaInfo: MediaInfo? = null
        private var currentTime = 0L

        fun setMediaInfo(mediaInfo: MediaInfo?) = apply { this.mediaInfo = mediaInfo }
        fun setCurrentTime(currentTime: Long) = apply { this.currentTime = currentTime }
        fun build() = MediaLoadRequestData(mediaInfo, currentTime)
    }
}
