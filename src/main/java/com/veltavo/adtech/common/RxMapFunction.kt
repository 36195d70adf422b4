/*
 * Adapts an untyped Kotlin lambda to RxJava's typed Function.
 */
package com.veltavo.adtech.common

import io.reactivex.functions.Function

/**
 * Lets a Kotlin one-argument function whose result is untyped be passed where RxJava expects a
 * [Function] to [R]: the result is cast to the type the stream carries, so the function must only
 * give values of that type.
 */
class RxMapFunction<T : Any, R : Any>(private val function: (T) -> Any?) : Function<T, R> {
    /**
     * R is erased, so this cast checks nothing; a wrongly typed value fails only where it is later
     * used as R.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R = function(t) as R
}
