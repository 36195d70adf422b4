/*
 * Predicate that is true for every player event except a cast-success lifecycle event.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayerLifecycleEvent

internal val IsNotCastSuccessEvent = { event: PlayerEvent -> event !is PlayerLifecycleEvent.CastSuccess }
