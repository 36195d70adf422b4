/*
 * Koin definition that builds AdBreakLocator over the player event observables registered under
 * the EventBus type qualifier.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.timeline.AdBreakLocator
import org.koin.core.definition.Definition
import org.koin.core.qualifier.qualifier

internal val TimelineSyncDefinition: Definition<AdBreakLocator> = {
    AdBreakLocator(
        eventConsumer = get<PlayerEventObservables>(qualifier<EventBus>())
    )
}
