/*
 * Bitrate cap choices, serialised by constant name.
 */
package com.veltavo.player.common.userpreferences

import kotlinx.serialization.Serializable

/**
 * Video bitrate cap the user picked instead of adaptive bitrate.
 */
@Serializable
enum class BitrateType {
    LOW,
    MEDIUM,
    HIGH
}
