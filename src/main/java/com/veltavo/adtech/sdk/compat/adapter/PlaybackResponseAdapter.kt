package com.veltavo.adtech.sdk.compat.adapter

import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.player.common.events.PlayerEvent

/**
 * Definition of a class that adapts the response returned by playback.
 */
internal interface PlaybackResponseAdapter {

    /**
     * Adapt the response.
     *
     * @param rawPlaybackResponse The original un-adapted response
     * @param firstFrameRenderEvent The first frame render event of the content stream
     * @return the adapted response
     */
    fun adaptPlaybackResponse(rawPlaybackResponse: PlaybackTimeline, firstFrameRenderEvent: PlayerEvent.StreamInfoEvent): PlaybackTimeline
}
