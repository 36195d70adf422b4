/*
 * Interface the sender drives the receiver through; the three queries let callers check state
 * before they pause, play, seek, stop or load.
 */
package com.veltavo.player.cast.command

import com.veltavo.player.cast.data.CastContentData

/**
 * Playback commands for the receiver and the questions the sender asks about it.
 */
interface CastCommandHandler {
    fun isCasting(): Boolean

    fun isCastPlaying(): Boolean

    fun isPlayingAd(): Boolean

    fun pauseCast()

    fun playCast()

    fun seekCastTo(positionMs: Long)

    fun stopCast()

    fun load(castContentData: CastContentData)
}
