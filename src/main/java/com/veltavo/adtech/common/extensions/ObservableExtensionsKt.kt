package com.veltavo.adtech.common.extensions

import com.veltavo.adtech.common.PairCombiner
import com.veltavo.adtech.common.RightValueSelector
import io.reactivex.Observable
import kotlin.Pair

/**
 * Wraps any value, including null, as a single-item Observable.
 */
fun <T> T.just2(): Observable<T> = Observable.just(this)

/**
 * Analogous to [withLatestFrom] but instead of requiring a selector function, produces
 * a Pair<U, R> from the two streams
 */
fun <U, R> Observable<U>.withLatestPair(other: Observable<R>): Observable<Pair<U, R>> =
    withLatestFrom(other, PairCombiner())

/**
 * Emits only the latest value of other, and nothing until other has emitted.
 */
fun <U, R> Observable<U>.withLatestValue(other: Observable<R>): Observable<R> =
    withLatestFrom(other, RightValueSelector())
