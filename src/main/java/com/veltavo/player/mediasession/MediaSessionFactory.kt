/*
 * Builds a media session bound to the given player and routes the session's callbacks to the
 * supplied MediaSessionCallback. Each call builds a new session.
 */
package com.veltavo.player.mediasession

import android.content.Context
import androidx.media3.common.Player
import androidx.media3.session.MediaSession

internal class MediaSessionFactory(private val context: Context) {
    fun createSession(
        player: Player,
        mediaSessionWrapper: MediaSessionCallback
    ): MediaSession {
        // build() throws if a session with the same id already exists, so an earlier session built
        // with the default id has to be released first.
        return MediaSession.Builder(context, player)
            .setCallback(mediaSessionWrapper)
            .build()
    }
}
