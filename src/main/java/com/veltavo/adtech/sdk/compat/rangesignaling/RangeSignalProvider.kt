/*
 * Turns the coordinator's player events into a logged stream of range signals. The events are
 * shared through publish with a selector, which gives each subscriber one upstream subscription.
 * Every LoadedMetadata event opens a window, and the next PlayheadStarted event closes it. Each
 * window is converted with toRangeSignals. create returns the same cold observable each time, so
 * every subscriber runs the whole pipeline again.
 */
package com.veltavo.adtech.sdk.compat.rangesignaling

import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import io.reactivex.Observable
import io.reactivex.ObservableSource
import timber.log.Timber

internal class RangeSignalProvider(coordinator: CoordinatorApi) : ModuleSource<Any> {
    /**
     * Sharing the events here means the window contents, the window openers and the window closers
     * all read the same single stream in order.
     */
    private val signals: Observable<RangeSignal> = coordinator.observeEvents()
        .publish(RangeSignalWindowMapper)
        .doOnNext(RangeSignalLogger)

    override fun create(): Observable<RangeSignal> = signals

    private object RangeSignalLogger : (RangeSignal) -> Unit {
        override fun invoke(signal: RangeSignal) {
            // Logs each signal as it passes, at debug level.
            Timber.d(signal.toString())
        }
    }

    /**
     * switchMap forwards signals only from the newest window. When another LoadedMetadata arrives,
     * the earlier window's conversion is dropped.
     */
    private object RangeSignalWindowMapper : (Observable<PlayerEvent>) -> ObservableSource<RangeSignal> {
        /**
         * The metadata argument is ignored. A window closes on the first PlayheadStarted seen
         * after that window opened.
         */
        private class StartEventFilter(private val shared: Observable<PlayerEvent>) : (LoadedMetadata) -> ObservableSource<PlayheadEvents.PlayheadStarted> {
            override fun invoke(metadata: LoadedMetadata): ObservableSource<PlayheadEvents.PlayheadStarted> = shared.ofType(PlayheadEvents.PlayheadStarted::class.java)
        }

        private object RangeSignalBuilder : (Observable<PlayerEvent>) -> ObservableSource<out RangeSignal> {
            override fun invoke(events: Observable<PlayerEvent>): ObservableSource<out RangeSignal> = events.toRangeSignals()
        }

        // Each window opens on loaded metadata and closes on the next playhead start
        override fun invoke(shared: Observable<PlayerEvent>): ObservableSource<RangeSignal> = shared
            .window(shared.ofType(LoadedMetadata::class.java), StartEventFilter(shared))
            .switchMap(RangeSignalBuilder)
    }
}
