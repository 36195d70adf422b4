package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.StreamStateEvents

/**
 * Both started and resumed count as a playback start.
 */
internal val IsPlaybackStateEvent = { event: PlayerEvent ->
    event is StreamStateEvents.PlaybackStarted || event is StreamStateEvents.PlaybackResumed
}
