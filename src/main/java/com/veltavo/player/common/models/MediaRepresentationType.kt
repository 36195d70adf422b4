/*
 * Streaming formats of a stream, serialised by constant name; OTHER covers the rest.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/**
 * Streaming format of a [StreamInfo]; DASH_DOWNLOAD is a downloaded DASH stream played offline.
 */
@Serializable
enum class MediaRepresentationType {
    DASH,
    DASH_DOWNLOAD,
    HLS,
    OTHER
}
