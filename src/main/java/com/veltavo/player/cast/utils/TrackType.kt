/*
 * Distinguishes audio tracks from text tracks for the track handlers.
 */
package com.veltavo.player.cast.utils

/**
 * The kind of track a track handler manages.
 */
enum class TrackType {
    AUDIO_TRACK_TYPE,
    TEXT_TRACK_TYPE
}
