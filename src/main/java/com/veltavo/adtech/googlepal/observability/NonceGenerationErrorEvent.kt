package com.veltavo.adtech.googlepal.observability

import com.veltavo.adtech.core.observability.events.ErrorEvent

/**
 * Wraps a failed nonce generation. The message embeds the exception message, which may be null.
 */
data class NonceGenerationErrorEvent(
    val palException : Exception
) : ErrorEvent {
    val errorCode = "noncemanager.nonce-generation-error"
    val source = "googlepal"
    override val name: String get() = source
    override val message = "Failed to generate nonce: ${palException.message}"
    /**
     * Starts unhandled; mutable so a consumer can mark it handled.
     */
    var handled = false

    override fun errorCategory(): String = errorCode

    /**
     * Not user facing: a failed nonce leaves the playback request without one, and playback
     * itself goes on.
     */
    override fun isFailure(): Boolean = false
}
