/*
 * Builds an adBreakBeacon event from a header and a beacon info, set in that order and so written
 * in that order.
 */
package com.veltavo.android.events.payloads

import com.ralranex.adtech.dplus.eventstream.payload.BeaconInfo

/**
 * A beacon that was sent or acknowledged, with what it was for.
 */
class AdBreakBeaconPayload(header: Header, beacon: BeaconInfo) : EventPayload("adBreakBeacon") {
    init {
        put("header", header)
        put("beacon", beacon)
    }
}
