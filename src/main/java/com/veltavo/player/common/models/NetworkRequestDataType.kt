package com.veltavo.player.common.models

/**
 * Data Types for network requests.
 *
 * This enum represents the type of data being requested in a network operation.
 */
enum class NetworkRequestDataType {
    /**
     * Requests for the manifest itself, as distinct from the media segments.
     */
    MANIFEST,
    MEDIA,
    MEDIA_INITIALIZATION,
    OTHER,
}
