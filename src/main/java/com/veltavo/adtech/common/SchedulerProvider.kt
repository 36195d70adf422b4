/*
 * Supplies RxJava schedulers through default methods, so an implementation overrides only what it
 * needs. The short names delegate to the long ones. Every companion accessor returns the same
 * shared provider, whose schedulers all come from these defaults.
 */
package com.veltavo.adtech.common

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Provider of RxJava Schedulers
 *
 */
interface SchedulerProvider {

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

    /** Short names the callers use for the same schedulers. */
    fun io(): Scheduler = ioScheduler()

    /**
     * Goes through computationScheduler, so overriding that redirects this too, but not the other
     * way round.
     */
    fun computation(): Scheduler = computationScheduler()

    /** A fresh thread per unit of work. */
    fun newThread(): Scheduler = Schedulers.newThread()

    /** One serial thread, so a coordinator handles its input events in order. */
    fun scheduler(): Scheduler = Schedulers.single()

    /**
     * defaultProvider is built once with the companion and returned by every accessor below.
     */
    companion object {
        // Shared instance that uses only the default schedulers. Other implementations can
        // override any of the three methods.
        val defaultProvider: SchedulerProvider = DefaultSchedulerProvider()

        fun defaultProvider(): SchedulerProvider = defaultProvider

        // Returns the shared instance; it makes no new provider.
        fun create(): SchedulerProvider = defaultProvider

        /** The shared default instance, under the name older callers use. */
        val default: SchedulerProvider
            get() = defaultProvider

        fun default(): SchedulerProvider = defaultProvider
    }

    /**
     * Overrides nothing, so every scheduler comes from the interface defaults.
     */
    class DefaultSchedulerProvider : SchedulerProvider
}
