/*
 * Reads the beacon's URL once, when built, and keeps only that value.
 */
package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.core.models.Beacon

/**
 * What beacon events report of a beacon: its URL.
 */
class BeaconModel(beacon: Beacon) {
    val beaconUrl: String = beacon.url
}
