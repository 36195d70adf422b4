/*
 * Callers get a Single per beacon and see only the Boolean, not how the beacon is sent.
 */
package com.veltavo.adtech.freewheel.videoview.module

import com.veltavo.adtech.freewheel.videoview.domain.Beacon
import io.reactivex.Single

/**
 * Transport of the video view beacons: emits whether the server accepted the beacon.
 */
interface VideoViewRepository {
    fun sendBeacon(beacon: Beacon): Single<Boolean>
}
