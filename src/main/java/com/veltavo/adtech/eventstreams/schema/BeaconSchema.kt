/*
 * Fields every beacon event shares: the called URL, which milestone it reports, and whether it was
 * sent or acknowledged.
 */
package com.veltavo.adtech.eventstreams.schema

/**
 * A beacon that was sent or acknowledged.
 */
interface BeaconSchema : EventSchema {
    /**
     * Nullable, so an event may lack a URL.
     */
    val beaconUrl: String?
    val beaconType: BeaconType
    val deliveryStatus: DeliveryStatus

    enum class BeaconType {
        IMPRESSION,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE,
        CLICK,
        VIDEO_VIEW,
    }

    enum class DeliveryStatus {
        SENT,
        ACKNOWLEDGED,
    }
}
