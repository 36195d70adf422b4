/*
 * Defines what the local player needs from a receiver-side player: set-up with a receiver id and
 * tear-down, event streams for cast, player and overlay events, track controls, and the playback
 * commands that mirror the local player's.
 */
package com.veltavo.player.cast

import com.veltavo.player.common.events.OverlayEventConsumer
import com.veltavo.player.common.events.PlayerEventConsumer
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.tracks.TrackSelectionCallback

/**
 * A player on a cast receiver. While [isCasting] is true the local player forwards its playback
 * commands here instead of playing itself.
 */
interface RemotePlayer {
    fun init(receiverId: String, useCustomMessagingForTrackManagement: Boolean)
    fun destroy()
    fun getCastEvents(): CastEventConsumer
    /**
     * Player and overlay events come as separate consumers, though one object may serve both, as
     * StubPlayerEventBus does.
     */
    fun getEvents(): PlayerEventConsumer
    fun getOverlayEvents(): OverlayEventConsumer
    fun getTrackControls(): TrackSelectionCallback
    fun isCasting(): Boolean
    fun load(contentMetadata: ContentMetadata, autoPlay: Boolean)
    fun play()
    fun pause()
    fun stop()
    fun reload()
    fun seek(position: PlaybackPosition)
    fun skip(skipDurationMs: Long)
    fun skipStart(skipDurationMs: Long)
    fun skipStop(cancelled: Boolean)
    fun updatePlayerUserPreferencesData(playerUserPreferencesData: PlayerUserPreferencesData)
    fun setPictureInPictureModeEnabled(isPipOn: Boolean)
}
