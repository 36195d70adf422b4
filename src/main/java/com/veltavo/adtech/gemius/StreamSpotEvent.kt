/*
 * A hit category named "streamspot" with the DATA type, carrying the ad instead of an offset.
 */
package com.veltavo.adtech.gemius

data class StreamSpotEvent(val ad: ActiveMaterial.Ad) : HitCategory("streamspot", EventType.DATA) {
    override fun toString() = "StreamSpot(ad=$ad)"
}
