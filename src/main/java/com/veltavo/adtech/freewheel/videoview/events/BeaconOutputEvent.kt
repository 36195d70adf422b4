/*
 * Output event contract of the beacon module, carrying a beacon together with its playhead
 * snapshot.
 */
package com.veltavo.adtech.freewheel.videoview.events

import com.veltavo.adtech.core.modules.events.ModuleOutputEvent
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.freewheel.videoview.domain.Beacon

internal interface BeaconOutputEvent : ModuleOutputEvent {
    val playbackEvent: PlayheadEvents.PlayheadSnapshot
    val beacon: Beacon
}
