/*
 * Unwraps a FlaggedItem stream into its present values.
 */
package com.veltavo.adtech.common

import io.reactivex.Observable

/**
 * The values of the present items; empty items are dropped.
 */
fun <T : Any> Observable<FlaggedItem<T>>.filterPresent(): Observable<T> =
    ofType(FlaggedItem.Present::class.java).map {
        // ofType's class token erases T, so the cast restores it.
        @Suppress("UNCHECKED_CAST")
        (it as FlaggedItem.Present<T>).value
    }
