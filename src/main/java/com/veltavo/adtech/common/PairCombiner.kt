/*
 * RxJava BiFunctions that combine two emitted values.
 */
package com.veltavo.adtech.common

import io.reactivex.functions.BiFunction

/**
 * Combines two values into a [Pair].
 */
class PairCombiner<U, R> : BiFunction<U, R, Pair<U, R>> {
    /**
     * U & Any and R & Any mark both arguments non-null, as RxJava never emits null.
     */
    override fun apply(left: U & Any, right: R & Any): Pair<U, R> = left to right
}

/**
 * Keeps the second of two values.
 */
class RightValueSelector<U, R> : BiFunction<U, R, R> {
    override fun apply(left: U & Any, right: R & Any): R & Any = right
}
