/*
 * Carries a reason, a code and an optional exception; GENERIC is the only error type.
 */
package com.veltavo.adtech.core.models

/** A player failure as the ad-tech modules report it. */
data class PlayerError(
    val type: ErrorType,
    val reason: String,
    val code: Int,
    val exception: Exception?,
) {
    /**
     * With a single constant, type never tells failures apart, so that is left to the code and
     * reason.
     */
    enum class ErrorType { GENERIC }
}
