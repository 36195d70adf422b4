/*
 * Types the client-side SSAI beacons: the sealed interface Beacon has an ad family and an ad-break
 * family, and each case is a data class around one URL.
 */
package com.veltavo.adtech.ssaibeaconing.domain

import com.veltavo.adtech.common.BeaconUrl

/**
 * A client-side SSAI beacon: one tracking URL of an ad or of an ad break.
 */
sealed interface Beacon {
    val url: BeaconUrl
}

/**
 * The beacons of one ad, by the milestone that calls them.
 */
sealed class AdBeacon : Beacon {
    /**
     * As data classes, two beacons of the same kind and URL are equal, so a set or a distinct step
     * keeps only one of them.
     */
    data class Started(override val url: BeaconUrl) : AdBeacon()
    data class FirstQuartile(override val url: BeaconUrl) : AdBeacon()
    data class Midpoint(override val url: BeaconUrl) : AdBeacon()
    data class ThirdQuartile(override val url: BeaconUrl) : AdBeacon()
    data class Ended(override val url: BeaconUrl) : AdBeacon()
    data class Click(override val url: BeaconUrl) : AdBeacon()
}

/**
 * The beacons of an ad break (pod), called when it starts and when it ends.
 */
sealed class AdBreakBeacon : Beacon {
    data class PodStarted(override val url: BeaconUrl) : AdBreakBeacon()
    data class PodEnded(override val url: BeaconUrl) : AdBreakBeacon()
}
