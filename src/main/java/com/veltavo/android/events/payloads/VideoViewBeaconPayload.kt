/*
 * Builds a videoViewBeacon event with a header and a beacon info, the same shape as the ad and ad
 * break beacon events under another type.
 */
package com.veltavo.android.events.payloads

import com.ralranex.adtech.dplus.eventstream.payload.BeaconInfo

/**
 * A beacon that was sent or acknowledged, with what it was for.
 */
class VideoViewBeaconPayload(header: Header, beacon: BeaconInfo) : EventPayload("videoViewBeacon") {
    init {
        put("header", header)
        put("beacon", beacon)
    }
}
