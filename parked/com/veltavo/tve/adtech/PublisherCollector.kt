package com.veltavo.tve.adtech

import com.veltavo.tve.adtech.publishers.AdTechPublisherApi
import com.veltavo.tve.adtech.state.AdStateStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PublisherCollector(
    private val publishers: List<AdTechPublisherApi>,
    internal val sessionMetadataReducer: AdStateStore,
) {


    fun startPublishers(){
        publishers.forEach { publisher ->
            CoroutineScope(Dispatchers.Default).launch {
                publisher.state.collect(StateForwarder(this@PublisherCollector))
            }
            publisher.start()
        }
    }
}
