/*
 * Wraps a beacon URL and a playhead snapshot into a send-beacon action, or returns null when
 * either is absent.
 */
package com.veltavo.adtech.freewheel.videoview.module

import com.veltavo.adtech.common.BeaconUrl
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.freewheel.videoview.domain.Beacon

internal fun createBeaconSentEvent(
    inputEvent: PlayheadEvents.PlayheadSnapshot?,
    url: BeaconUrl?,
    dispatchBeacon: Boolean,
): BeaconAction.SendBeacon? {
    // A null URL, as buildBeaconUrl returns when no watched time is due, yields no action.
    return if (inputEvent != null && url != null ) {
        val beacon = Beacon(url = url)
        BeaconAction.SendBeacon(inputEvent, beacon, dispatchBeacon)
    } else null
}
