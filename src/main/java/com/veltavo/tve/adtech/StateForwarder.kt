package com.veltavo.tve.adtech

import com.veltavo.tve.adtech.state.SessionAction
import kotlinx.coroutines.flow.FlowCollector

/**
 * StateForwarder is a class of type [FlowCollector] that collects items emitted from a Flow in AdTechPublisherApi,
 * called from [PublisherCollector].
 *
 * It forwards the emitted items to the [AdStateStore] in [PublisherCollector].
 */
class StateForwarder(private val collector: PublisherCollector) : FlowCollector<SessionAction> {

    override suspend fun emit(value: SessionAction) {
        collector.sessionMetadataReducer.dispatch(value)
    }
}
