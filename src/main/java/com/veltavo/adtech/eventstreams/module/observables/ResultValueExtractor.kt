/*
 * Pulls the event out of a kept flagged item for the lifecycle-event pipeline. Its body matches
 * PlaybackResultExtractor.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.eventstreams.module.EventStreamsModule

/**
 * Unwraps the value kept by the FlaggedItem.Present filter.
 */
internal object ResultValueExtractor : (FlaggedItem.Present<EventStreamsModule.Event>) -> EventStreamsModule.Event {
    override fun invoke(it: FlaggedItem.Present<EventStreamsModule.Event>) = it.value
}
