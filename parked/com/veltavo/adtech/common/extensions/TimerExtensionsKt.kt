package com.veltavo.adtech.common.extensions

import com.veltavo.adtech.common.Duration2
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler

/**
 * Only the value and unit of timeSpan are used; timing runs on the given scheduler.
 */
fun Duration2.createFlowableTimer(scheduler: Scheduler): Flowable<Long> =
    Flowable.timer(timeSpan.value, timeSpan.unit, scheduler)

fun Duration2.createInterval(scheduler: Scheduler): Observable<Long> =
    Observable.interval(timeSpan.value, timeSpan.unit, scheduler)

fun Duration2.createTimer(scheduler: Scheduler): Observable<Long> =
    Observable.timer(timeSpan.value, timeSpan.unit, scheduler)
