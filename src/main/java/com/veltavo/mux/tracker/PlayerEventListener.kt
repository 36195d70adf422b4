/*
 * Callback contract for player events: each method receives one event type from the player's
 * common events package, covering player state, playback progress, timeline updates, active
 * ranges, audio renderer events, cast session state, DRM configuration and video changes, plus
 * surface size and the onStop and onDestroy lifecycle calls.
 */
package com.veltavo.mux.tracker

import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.AudioRendererEvent
import com.veltavo.player.common.events.CastSessionStateEvent
import com.veltavo.player.common.events.DrmConfigurationChangedEvent
import com.veltavo.player.common.events.NetworkLoadEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.events.VideoChangeEvent

interface PlayerEventListener {
    fun onPlayerStateChanged(event: PlayerEvent)

    fun onBitrateChange(event: PlaybackProgressEvent)

    fun onTrackChange(event: TimelineUpdatedEvent)

    fun onAdEvent(event: ActiveRangeChangeEvent)

    fun onAdBreakEvent(event: AudioRendererEvent)

    fun onCastStateChanged(castState: CastSessionStateEvent)

    /**
     * The four NetworkLoadEvent callbacks each take a different subtype: load error, load
     * completed, load started and load canceled, in that order.
     */
    fun onPlayEvent(event: NetworkLoadEvent.LoadErrorEvent)

    fun onBufferingEvent(event: NetworkLoadEvent.LoadCompletedEvent)

    fun onSeekEvent(event: NetworkLoadEvent.LoadStartedEvent)

    fun onErrorEvent(event: NetworkLoadEvent.LoadCanceledEvent)

    fun onDrmConfigurationChanged(event: DrmConfigurationChangedEvent)

    fun onStop()

    fun onSurfaceSizeChanged(
        width: Int,
        height: Int,
    )

    fun onRenditionChange(event: VideoChangeEvent)

    fun onDestroy()
}
