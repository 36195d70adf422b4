// Stand-in for the Cast SDK's MediaInfo (play-services-cast is not served): what the sender asks the
// receiver to play, as built by MediaInfo.Builder; the receiver stand-in may add tracks and ad
// breaks.
package com.google.android.gms.cast

import org.json.JSONObject

class MediaInfo private constructor(
    val contentId: String,
    val contentUrl: String?,
    val contentType: String?,
    val streamType: Int,
    val metadata: MediaMetadata?,
    val customData: JSONObject?,
    val streamDuration: Long,
    val mediaTracks: List<MediaTrack>?,
    val adBreaks: List<AdBreakInfo>?
) {
    /**
     * Builder accepts any content id, an empty one included, while the Cast SDK's Builder throws
     * IllegalArgumentException for a null or empty content id.
     */
    class Builder(private val contentId: String) {
        private var contentUrl: String? = null
        private var contentType: String? = null
        private var streamType = STREAM_TYPE_NONE
        private var metadata: MediaMetadata? = null
        private var customData: JSONObject? = null
        private var streamDuration = UNKNOWN_DURATION
        private var mediaTracks: List<MediaTrack>? = null
        private var adBreaks: List<AdBreakInfo>? = null

        fun setContentUrl(contentUrl: String?) = apply { this.contentUrl = contentUrl }
        fun setContentType(contentType: String?) = apply { this.contentType = contentType }
        fun setStreamType(streamType: Int) = apply { this.streamType = streamType }
        fun setMetadata(metadata: MediaMetadata?) = apply { this.metadata = metadata }
        fun setCustomData(customData: JSONObject?) = apply { this.customData = customData }
        fun setStreamDuration(duration: Long) = apply { this.streamDuration = duration }
        fun setMediaTracks(mediaTracks: List<MediaTrack>?) = apply { this.mediaTracks = mediaTracks }
        fun setAdBreaks(adBreaks: List<AdBreakInfo>?) = apply { this.adBreaks = adBreaks }
        fun build() = MediaInfo(
            contentId, contentUrl, contentType, streamType, metadata, customData, streamDuration, mediaTracks, adBreaks
        )
    }

    companion object {
        const val STREAM_TYPE_NONE = 0
        const val STREAM_TYPE_BUFFERED = 1
        const val STREAM_TYPE_LIVE = 2
        const val UNKNOWN_DURATION = -1L
    }
}
