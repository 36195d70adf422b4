/*
 * Keeps a list of analytics listeners so the same set can be attached to, or detached from, an
 * ExoPlayer, for example when one player instance replaces another.
 */
package com.veltavo.player.exoplayer

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener

internal class AnalyticsListenerRegistry {

    private val listeners = mutableListOf<AnalyticsListener>()

    fun addListener(listener: AnalyticsListener) {
        listeners.add(listener)
    }

    fun removeListenersFrom(exoPlayer: ExoPlayer) {
        listeners.forEach {
            exoPlayer.removeAnalyticsListener(it)
        }
    }

    fun addListenersTo(exoPlayer: ExoPlayer) {
        listeners.forEach {
            exoPlayer.addAnalyticsListener(it)
        }
    }
}
