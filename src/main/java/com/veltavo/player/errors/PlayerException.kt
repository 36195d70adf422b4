package com.veltavo.player.errors

/**
 * Base exception for player errors.
 * Custom exceptions in the player extend from this type.
 */

open class PlayerException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
