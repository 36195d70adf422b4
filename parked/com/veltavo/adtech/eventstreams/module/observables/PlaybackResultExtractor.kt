package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.eventstreams.module.EventStreamsModule

/**
 * Unwraps the value kept by the FlaggedItem.Value filter.
 */
internal object PlaybackResultExtractor : (FlaggedItem.Value<EventStreamsModule.Event>) -> EventStreamsModule.Event {
    override fun invoke(it: FlaggedItem.Value<EventStreamsModule.Event>) = it.value
}
