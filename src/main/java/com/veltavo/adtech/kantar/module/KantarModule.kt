/*
 * Turns the coordinator's stream-loaded events into Kantar commands. The init block subscribes as
 * soon as the module is built. For each loaded stream that passes the tracking check, it builds a
 * market-specific tracker from the stream type, video metadata and config. It then hands that
 * tracker to a live or VOD sub-module, whose state updates become the commands. Those commands are
 * delivered on the main thread into the adapter's subject, which create() hands out.
 */
package com.veltavo.adtech.kantar.module

import android.content.Context
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.ShouldTrackStream
import com.veltavo.adtech.core.modules.events.onStreamLoaded
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.kantar.KantarMarket
import com.veltavo.adtech.kantar.adapter.KantarPlayerAdapter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class KantarModule(
    private val coordinatorApi: CoordinatorApi,
    private val config: KantarModuleConfig,
    private val adapter: KantarAdapter,
    private val shouldTrackStream: ShouldTrackStream,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.create()
) : ModuleSource<KantarEvent> {

    class KantarModuleFactory(
        private val config: KantarModuleConfig,
        private val context: Context,
        private val playerViewSizeProvider: ScreenSizeProvider,
        private val shouldTrackStream: ShouldTrackStream
    ) : com.veltavo.adtech.core.modules.ModuleSource.ModuleFactory {
        override fun create(
            coordinatorApi: CoordinatorApi
        ): ModuleSource<KantarEvent> {
            val adapter = KantarPlayerAdapter(context, playerViewSizeProvider)
            // Each created module gets its own new adapter, while config and the tracking check
            // are shared by all modules from this factory.
            return KantarModule(coordinatorApi, config, adapter, shouldTrackStream)
        }
    }

    /**
     * Must be declared before the init block, since Kotlin runs initializers in order and init
     * subscribes into this subject.
     */
    private val eventSubject = adapter.events()

    /**
     * Returns the same subject on every call, and as a PublishSubject it replays nothing to late
     * subscribers.
     */
    override fun create(): PublishSubject<KantarEvent> = eventSubject

    init {
        // For every loaded stream that should be tracked, a tracker for the configured market drives the events
        coordinatorApi.observeEvents()
            .onStreamLoaded { loadedInitStreamData, loadedMetadata ->
                val session = loadedInitStreamData.session
                // When playbackResponse is absent, null is passed as the disabled capabilities.
                if(shouldTrackStream(session, loadedMetadata.playbackResponse?.disabledCapabilities).not()) {
                    // An untracked stream contributes an empty observable, so no commands are
                    // emitted for it.
                    return@onStreamLoaded Observable.empty<KantarEvent>()
                }

                val trackerConfig = KantarAttributeConfig(loadedMetadata.streamType, loadedMetadata.videoMetadata, config)
                // Used as an expression, this when must cover every KantarMarket value.
                val tracker = when (config.attributeBuilder) {
                    KantarMarket.DENMARK -> DenmarkTracker(trackerConfig)
                    KantarMarket.UNITED_KINGDOM -> UnitedKingdomTracker(trackerConfig)
                    KantarMarket.NORWAY -> NorwayTracker(trackerConfig)
                    KantarMarket.FINLAND -> FinlandTracker(trackerConfig)
                }

                // A live stream (simulcast or start-over) goes through the live module, a VOD
                // through the VOD module, in every market.
                if (loadedMetadata.streamType != StreamType.VOD) {
                    // The sub-module receives a fresh observeEvents() stream rather than the one
                    // being handled here.
                    LiveKantarModule(coordinatorApi.observeEvents(), loadedMetadata, adapter, config, tracker).stateUpdates()
                } else {
                    VodKantarModule(coordinatorApi.observeEvents(), loadedMetadata, adapter, config, tracker).stateUpdates()
                }
            }
            .observeOn(schedulerProvider.mainThread())
            .subscribe(eventSubject)
    }
}
