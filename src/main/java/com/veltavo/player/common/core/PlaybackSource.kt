/*
 * The three answers a load-interrupt callback can give about where playback proceeds.
 */
package com.veltavo.player.common.core

/**
 * Answer of the app's load-interrupt callback: whether the player goes on loading the content
 * locally, or the load was taken over elsewhere (e.g. by a cast receiver) or cancelled.
 */
enum class PlaybackSource {
    CONTINUE_LOADING,
    REMOTE_PLAYBACK,
    CANCELLED
}
