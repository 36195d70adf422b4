/*
 * Bundles the ping settings of one playback with its PlaybackContext, and each overridden member
 * forwards to the wrapped context.
 */
package com.veltavo.adtech.verizon.ping.module

import com.veltavo.adtech.common.UrlTemplate
import com.veltavo.adtech.core.models.PlaybackContext
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.timeline.Timeline2

/**
 * Because this is a data class, equality covers the wrapped context, the continue-watching flag,
 * the template and the timeline, not just the delegated ids.
 */
data class PingEventInfo(
    val context: PlaybackContext,
    val isContinueWatching: Boolean,
    val urlTemplate: UrlTemplate,
    val latestTimeline: Timeline2
) : PlaybackContext {

    override fun playbackId(): String = context.playbackId()

    override fun playbackStartType(): PlaybackStartType = context.playbackStartType()

    override fun adSessionId(): String = context.adSessionId()

    override val videoId: String
        get() = context.videoId
    override val streamProviderSessionId: String
        get() = context.streamProviderSessionId
    override val streamType: StreamType
        get() = context.streamType

    override fun contentId(): String = context.contentId()

}
