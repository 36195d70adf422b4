/*
 * Starts every ad-tech publisher and feeds each publisher's state flow into the shared
 * AdStateStore. Each flow is collected through a StateForwarder, so every emitted SessionAction is
 * dispatched to sessionMetadataReducer.
 */
package com.veltavo.tve.adtech

import com.veltavo.tve.adtech.publishers.AdTechPublisherApi
import com.veltavo.tve.adtech.state.AdStateStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PublisherCollector(
    private val publishers: List<AdTechPublisherApi>,
    internal val sessionMetadataReducer: AdStateStore,
) {


    /**
     * Each call launches a fresh collector per publisher on its own Default-dispatcher scope and
     * calls start() again.
     */
    fun startPublishers(){
        publishers.forEach { publisher ->
            // Undispatched: the collector subscribes before start() emits, as the flow replays nothing.
            CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
                // collect suspends here for as long as the flow stays active, so this coroutine
                // keeps forwarding actions until the flow completes.
                publisher.state.collect(StateForwarder(this@PublisherCollector))
            }
            publisher.start()
        }
    }
}
