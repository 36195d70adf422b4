/*
 * Contract for a source of playback position, duration and live state, configured with a player, a
 * DVR flag and a stream mode.
 */
package com.veltavo.player.exoplayer

import androidx.media3.exoplayer.ExoPlayer
import com.veltavo.player.common.models.StreamMode

internal interface PlaybackTimeSource {

    fun setPlayer(exoPlayer: ExoPlayer)

    fun getPositionMs(): Long

    fun isLive(): Boolean

    fun setDvrEnabled(dvrEnabled: Boolean)

    fun setStreamMode(streamMode: StreamMode)

    fun getDurationMs(): Long?
}
