/*
 * Commands emitted by the AdSparx module: a timeline update carrying forecast entries and breaks,
 * both empty by default, and an API-response event that exposes its wrapped stream time and
 * coordinator context through Kotlin delegation.
 */
package com.veltavo.adtech.adsparx.module

import com.veltavo.adtech.core.models.Command
import com.veltavo.adtech.core.models.CoordinatorContext
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.modules.events.EventInfo
import com.veltavo.adtech.core.modules.events.StreamTime
import com.veltavo.adtech.core.modules.events.TimelineEvent

internal sealed class StreamEvent : Command {
    /**
     * As a data class, two updates with equal lists compare equal.
     */
    internal data class LiveTimelineUpdate(
        override val forecastTimeline: List<TimelineEntry> = emptyList(),
        override val adBreaks: List<AdBreak> = emptyList()
    ) : StreamEvent(), TimelineEvent

    /**
     * Event for an API response, delegating stream time and coordinator context to the wrapped objects.
     */
    internal class ApiResponseEvent(
        override val message: String,
        private val streamTime: StreamTime,
        private val coordinatorContext: CoordinatorContext
    ) : StreamEvent(), EventInfo, StreamTime by streamTime, CoordinatorContext by coordinatorContext {
        /**
         * Every ApiResponseEvent reports API_RESPONSE, whatever message it carries.
         */
        override val kind = EventInfo.Kind.API_RESPONSE
    }
}
