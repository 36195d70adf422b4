package com.veltavo.player.mediasession

import android.content.Context
import androidx.media3.common.c1
import androidx.media3.session.k0

internal class MediaSessionFactory(private val context: Context) {
    /**
     * Builds a new session on every call, with the given callback attached to the player.
     */
    fun createSession(
        player: c1,
        mediaSessionWrapper: MediaSessionCallback
    ): k0 {
        return k0.b(context, player)
            .c(mediaSessionWrapper)
            .build()
    }
}
