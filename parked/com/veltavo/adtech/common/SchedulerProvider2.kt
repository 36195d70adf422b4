package com.veltavo.adtech.common

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import com.veltavo.adtech.common.Schedulers

/**
 * Provider of RxJava Schedulers
 *
 */
interface SchedulerProvider2 {

    /**
     * @return [Scheduler] used for computational work
     */
    fun computationScheduler(): Scheduler = Schedulers.computation()

    /**
     * @return [Scheduler] used for I/O work
     */
    fun ioScheduler(): Scheduler = Schedulers.io()

    /**
     * @return [Scheduler] used for the Main UI thread
     */
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

    companion object {
        // Shared instance that uses only the default schedulers. Other implementations can
        // override any of the three methods.
        val defaultProvider: SchedulerProvider2 = DefaultSchedulerProvider()
    }

    /**
     * Overrides nothing, so every scheduler comes from the interface defaults.
     */
    internal class DefaultSchedulerProvider : SchedulerProvider2
}
