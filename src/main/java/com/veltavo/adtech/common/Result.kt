/*
 * Distinguishes a computed value from having nothing new to report.
 */
package com.veltavo.adtech.common

/**
 * A computed value, or nothing to report (no change).
 */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()

    data object Empty : Result<Nothing>()
}
