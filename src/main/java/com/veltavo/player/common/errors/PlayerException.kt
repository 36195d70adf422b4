package com.veltavo.player.common.errors

/**
 * Exception thrown by the player SDK's public API, e.g. when the player's container is stopped or a
 * session scope is missing. It is one of the [com.veltavo.player.errors.PlayerException] family, so
 * a catch of either type sees it.
 */
open class PlayerException(
    message: String = "Player is not available",
    cause: Throwable? = null
) : com.veltavo.player.errors.PlayerException(message, cause)
