/*
 * Models an optional value as Present or Empty, since RxJava streams reject null; the helpers
 * convert to and from nullable values.
 */
package com.veltavo.adtech.common

/**
 * A value that may be absent, for streams that cannot carry null.
 */
sealed class FlaggedItem<out T : Any> {
    data class Present<out T : Any>(val value: T) : FlaggedItem<T>()

    /**
     * One object serves every T, since Nothing makes it a FlaggedItem of any type.
     */
    data object Empty : FlaggedItem<Nothing>()
}

/**
 * [FlaggedItem.Present] for a value, [FlaggedItem.Empty] for null.
 */
fun <T : Any> T?.toFlaggedItem(): FlaggedItem<T> =
    if (this != null) FlaggedItem.Present(this) else FlaggedItem.Empty

/**
 * The value, or null when empty.
 */
fun <T : Any> FlaggedItem<T>.orNull(): T? = (this as? FlaggedItem.Present<T>)?.value

/**
 * [FlaggedItem.Present] for a value, [FlaggedItem.Empty] for null.
 */
fun <T : Any> flaggedItemOf(value: T?): FlaggedItem<T> = value.toFlaggedItem()
