package com.veltavo.adtech.common.extensions

import com.veltavo.adtech.common.Duration
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler

/**
 * Only the value and unit of the time are used; timing runs on the given scheduler.
 */
fun Duration.createFlowableTimer(scheduler: Scheduler): Flowable<Long> =
    Flowable.timer(time.value, time.unit, scheduler)

fun Duration.createInterval(scheduler: Scheduler): Observable<Long> =
    Observable.interval(time.value, time.unit, scheduler)

fun Duration.createTimer(scheduler: Scheduler): Observable<Long> =
    Observable.timer(time.value, time.unit, scheduler)
