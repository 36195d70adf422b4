/*
 * Input event contract for the beacon module, pairing a beacon with the playhead snapshot it
 * belongs to.
 */
package com.veltavo.adtech.freewheel.videoview.events

import com.veltavo.adtech.core.modules.events.ModuleInputEvent
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.freewheel.videoview.domain.Beacon

internal interface BeaconInputEvent : ModuleInputEvent {
    val playbackEvent: PlayheadEvents.PlayheadSnapshot
    val beacon: Beacon
}
