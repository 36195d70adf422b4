package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.LifecycleEvents

/**
 * Both started and resumed count as a playback start: the coordinator sends Started at each play.
 */
internal val IsPlaybackStateEvent = { event: PlayerEvent ->
    event is LifecycleEvents.Started
}
