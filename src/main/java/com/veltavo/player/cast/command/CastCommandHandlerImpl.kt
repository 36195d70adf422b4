/*
 * Each call looks up the current session from the SessionManager, so commands reach whichever
 * session is connected at that moment; load goes straight to CastMediaLoader without a session
 * check.
 */
package com.veltavo.player.cast.command

import com.veltavo.player.cast.CastMediaLoader
import com.veltavo.player.cast.data.CastContentData
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient

/**
 * Sends playback commands to the remote player of the current session; without a connected
 * session commands are dropped and every question is answered false.
 */
internal class CastCommandHandlerImpl(
    private val sessionManager: SessionManager,
    private val castMediaLoader: CastMediaLoader
) : CastCommandHandler {

    /**
     * Recomputed on every read, never cached: a session that has disconnected yields null, and the
     * caller's safe call skips the command.
     */
    private val remoteMediaClient: RemoteMediaClient?
        get() = sessionManager.currentCastSession?.takeIf { it.isConnected }?.remoteMediaClient

    /**
     * Reads the session directly rather than the client, so it answers true even if that session
     * has no media client.
     */
    override fun isCasting(): Boolean = sessionManager.currentCastSession?.isConnected == true

    override fun isCastPlaying(): Boolean = remoteMediaClient?.isPlaying == true

    override fun isPlayingAd(): Boolean = remoteMediaClient?.isPlayingAd() == true

    override fun pauseCast() {
        remoteMediaClient?.pause()
    }

    override fun playCast() {
        remoteMediaClient?.play()
    }

    override fun seekCastTo(positionMs: Long) {
        remoteMediaClient?.seek(positionMs)
    }

    override fun stopCast() {
        remoteMediaClient?.stop()
    }

    override fun load(castContentData: CastContentData) {
        castMediaLoader.load(castContentData)
    }
}
