package com.veltavo.adtech.googlepal.observability

import com.veltavo.adtech.core.observability.events.ErrorEvent

/**
 * Wraps a failed nonce generation. The message embeds the exception message, which may be null.
 */
data class NonceGenerationErrorEvent(
    val palException : Exception
) : ErrorEvent {
    override val errorCode = "noncemanager.nonce-generation-error"
    override val source = "googlepal"
    override val message = "Failed to generate nonce: ${palException.message}"
    /**
     * Starts unhandled; mutable so a consumer can mark it handled.
     */
    override var handled = false
}
