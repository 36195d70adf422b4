package com.veltavo.adtech.common

/**
 * Transform a [Result] into a nullable type [T]
 */
fun <T> Result<T>.unwrap(): T? = when (this) {
    is Result.Success -> value
    is Result.Empty -> null
}
/**
 * Wrap optional value into a [Result.Success] if it exists, or [Result.Empty] if it does not
 */
fun <T : Any> T?.wrap(): Result<T> = if (this != null) Result.Success(this) else Result.Empty
