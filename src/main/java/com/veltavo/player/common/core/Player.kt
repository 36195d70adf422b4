/*
 * Declares the contract a player implementation fulfils: stream control calls, event observables,
 * track selection callbacks and an overlay events provider.
 */
package com.veltavo.player.common.core

import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.tracks.TrackSelectionCallback

interface Player {
    // STREAM CONTROLS
    fun load(contentMetadata: ContentMetadata?, autoPlay: Boolean)
    fun destroy()
    fun play()
    fun pause()
    fun stop()
    fun reload()
    fun skip(skipDurationMs: Long)
    fun skipStart(skipDurationMs: Long)
    /**
     * Omitting cancelled passes false, so callers that only end a skip need not supply it.
     */
    fun skipStop(cancelled: Boolean = false)
    /**
     * Both seek and load accept null arguments, so implementations must handle that case.
     */
    fun seek(position: PlaybackPosition?)
    fun setPictureInPictureModeEnabled(isPipOn: Boolean)

    // PLAYER FEATURES
    val events: PlayerEventObservables
    val trackControls: TrackSelectionCallback

    // If the player has overlay events, they will be accessible via this method
    val overlayEvents: OverlayEventsProvider
}
