/*
 * Wraps an optional step's outcome; AdResults converts between a plain value and that wrapper.
 */
package com.veltavo.adtech.common

/**
 * The outcome of an optional ad-tech step (a PAL nonce...): its value, or a failure that the
 * caller carries on without.
 */
sealed class AdResult<out T> {
    data class Success<out T>(val value: T) : AdResult<T>()

    /**
     * One shared object, so a failure carries no cause.
     */
    data object Failure : AdResult<Nothing>()
}

object AdResults {
    fun <T> wrap(value: T): AdResult<T> = AdResult.Success(value)

    /** The value of a success, null for a failure. */
    fun <T> unwrap(result: AdResult<T>): T? = (result as? AdResult.Success<T>)?.value
}
