/*
 * Abstraction over schedulers; the production provider returns the Android main-thread scheduler.
 */
package com.veltavo.player.cast.utils

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Schedulers the cast handlers observe on.
 */
interface SchedulerProvider {
    fun mainThread(): Scheduler
}

class CastSchedulerProvider : SchedulerProvider {
    override fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
}
