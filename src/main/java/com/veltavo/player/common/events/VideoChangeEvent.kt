/*
 * Sealed set of video property changes, one data class per property (codec, bitrate, frame rate,
 * size, dynamic range), so each change can be handled separately in an exhaustive when.
 */
package com.veltavo.player.common.events

import com.veltavo.player.common.core.VideoCodecType
import com.veltavo.player.common.models.DynamicRangeType

sealed class VideoChangeEvent : SessionAware() {
    /**
     * Keeps the raw codec string next to its mapped VideoCodecType.
     */
    data class VideoCodecChangeEvent(val videoCodec: String, val mappedVideoCodec: VideoCodecType) : VideoChangeEvent()
    data class VideoBitrateChangeEvent(val videoBitrate: Int) : VideoChangeEvent()
    data class VideoFrameRateChangeEvent(val videoFrameRate: Float) : VideoChangeEvent()
    data class VideoSizeChangeEvent(
        val videoWidth: Int,
        val videoHeight: Int,
        val pixelWidthHeightRatio: Float
    ) : VideoChangeEvent()
    data class VideoDynamicRangeChangeEvent(val dynamicRangeType: DynamicRangeType) : VideoChangeEvent()

    /**
     * The empty companion gives companion extension functions a receiver on VideoChangeEvent.
     */
    companion object
}
