/*
 * Retry metadata attached to error events the player recovers from: which kind of retry follows,
 * and how many attempts, zero when unset.
 */
package com.veltavo.player.common.models

/**
 * Why an error event is followed by another attempt: a retry inside the player or a fallback to
 * other content/settings.
 */
enum class ErrorRetryType {
    INTERNAL_RETRY,
    FALLBACK
}

/**
 * Attached to an error event that the player recovers from by another attempt.
 */
data class ErrorRetryInfo(
    val retryCount: Int = 0,
    val retryType: ErrorRetryType
)
