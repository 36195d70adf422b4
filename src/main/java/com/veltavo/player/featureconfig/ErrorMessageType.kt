/*
 * Serializable so that config JSON can name it; only one message type exists.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.Serializable

/**
 * Message the player's error overlay shows for the error codes mapped to it by
 * [PlayerErrorOverlayMessagingConfig].
 */
@Serializable
enum class ErrorMessageType {
    PROBLEM_WITH_DEVICE_RESTART
}
