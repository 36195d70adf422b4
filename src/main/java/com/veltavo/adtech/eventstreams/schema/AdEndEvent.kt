/*
 * Beacon schema for an ad, adding its inherited ad attributes and the type of the break holding
 * it, as text.
 */
package com.veltavo.adtech.eventstreams.schema

import com.veltavo.adtech.eventstreams.attributes.AdAttributes

/**
 * A beacon of an ad (an SSAI ad, a pause ad, a ticket stub).
 */
interface AdEndEvent : BeaconSchema, AdAttributes {
    val breakType: String

    /** Index of the ad break, -1 when the ad is in none. */
    fun breakPosition(): Int
}
