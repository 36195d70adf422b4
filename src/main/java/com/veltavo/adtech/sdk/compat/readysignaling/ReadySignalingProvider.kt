package com.veltavo.adtech.sdk.compat.readysignaling

import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

/**
 * A helper class that
 *  - maps [LoadedMetadata] events emitted by the [CoordinatorApi] into ready signals
 *  - exposes an observable stream of [ReadySignal]
 **/
internal class ReadySignalingProvider(coordinator: CoordinatorApi) : ModuleSource<ReadySignal> {

    /**
     * Every LoadedMetadata event becomes the same ReadySignal value, so subscribers learn only
     * that metadata loaded, not which; other event types are dropped.
     */
    private val signals: Observable<out ReadySignal> = coordinator
        .observeEvents()
        .ofType<LoadedMetadata>()
        .map { ReadySignal }

    override fun create(): Observable<out ReadySignal> = signals
}

/**
 * The ready signal: the stream's metadata has loaded, so its ad breaks are known.
 */
internal object ReadySignal
