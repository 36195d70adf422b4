/*
 * Stream back-end values, serialised by constant name; OTHER is a catch-all.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/**
 * Back end that serves the stream.
 */
@Serializable
enum class StreamProvider {
    GPS,
    WISTERIA,
    BOLT,
    OTHER
}
