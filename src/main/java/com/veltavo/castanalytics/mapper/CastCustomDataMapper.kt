/*
 * Two pure filters over the extras map; mapAdvertisingId builds on mapAppMetadata and adds one
 * key.
 */
package com.veltavo.castanalytics.mapper

/**
 * Turns the app metadata extras into custom data for the cast receiver: plain values (text,
 * numbers, flags) are sent under their own names, anything else (streams, objects) is left out.
 */
class CastCustomDataMapper {

    /**
     * Keys stay unchanged; an empty map, or one with only other value types, gives an empty map.
     */
    fun mapAppMetadata(extras: Map<String, Any>): Map<String, Any> =
        extras.filterValues { it is String || it is Number || it is Boolean }

    /**
     * The plain extras with the advertising id the app now reports.
     */
    fun mapAdvertisingId(extras: Map<String, Any>, advertisingId: String): Map<String, Any> =
        mapAppMetadata(extras) + (ADVERTISING_ID_KEY to advertisingId)

    companion object {
        // The pair is added after filtering, so it replaces any extra that has the same name.
        const val ADVERTISING_ID_KEY = "advertisingId"
    }
}
