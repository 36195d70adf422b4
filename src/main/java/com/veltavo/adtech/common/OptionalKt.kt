package com.veltavo.adtech.common

/**
 * Transform a [FlaggedItem] into a nullable type [T]
 */
fun <T : Any> FlaggedItem<T>.unwrap(): T? = when (this) {
    is FlaggedItem.Present -> value
    is FlaggedItem.Empty -> null
}
/**
 * Wrap optional value into a [FlaggedItem.Present] if it exists, or [FlaggedItem.Empty] if it does not
 */
fun <T : Any> T?.wrap(): FlaggedItem<T> = if (this != null) FlaggedItem.Present(this) else FlaggedItem.Empty
