package com.veltavo.player.common.models

/**
 * Track Types for network requests.
 *
 * The track type identifies which kind of track is being downloaded.
 */
enum class NetworkRequestTrackType {
    /**
     * Requests that carry neither video nor audio fall under OTHER.
     */
    VIDEO,
    AUDIO,
    OTHER,
}
