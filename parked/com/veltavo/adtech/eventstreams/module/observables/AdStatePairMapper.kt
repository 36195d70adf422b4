/*
 * Pairs a player event with the ad state it carries, or with null for events that carry none, and
 * wraps the result with fromNullable; the heartbeat path keeps only FlaggedItem.Value results.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.fromNullable
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.core.modules.events.AdStateEvent
import com.veltavo.adtech.core.modules.events.PlayerEvent

internal val AdStatePairMapper =
    { event: PlayerEvent ->
        val values: Pair<PlayerEvent, AdState>? = when (event) {
            is AdEvent -> event to event
            is AdStateEvent -> if (event.state is AdState) event to event.state as AdState else null
            else -> null
        }

        fromNullable(values)
    }
