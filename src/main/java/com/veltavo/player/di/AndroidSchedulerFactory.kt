/*
 * Koin factory returning the Android main-thread RxJava scheduler; neither the scope nor the
 * parameters affect the result.
 */
package com.veltavo.player.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

internal object AndroidSchedulerFactory : Function2<Scope, ParametersHolder, Scheduler> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Scheduler = AndroidSchedulers.mainThread()
}
