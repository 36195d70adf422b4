/*
 * Start-cause values a playback is tagged with, UNKNOWN among them.
 */
package com.veltavo.player.common.core

/**
 * Tells upfront how a playback was started: by the user, automatically, as the continuation of
 * the previous content, or from an end card.
 */
enum class PlaybackType {
    UNKNOWN,
    AUTO,
    CONTINUOUS,
    END_CARD
}
