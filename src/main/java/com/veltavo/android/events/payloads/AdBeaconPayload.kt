/*
 * Builds an adBeacon event whose two required fields, the header and then the beacon info, are set
 * at construction.
 */
package com.veltavo.android.events.payloads

import com.ralranex.adtech.dplus.eventstream.payload.BeaconInfo

/**
 * A beacon that was sent or acknowledged, with what it was for.
 */
class AdBeaconPayload(header: Header, beacon: BeaconInfo) : EventPayload("adBeacon") {
    init {
        put("header", header)
        put("beacon", beacon)
    }
}
