/*
 * Names the beacons a beacon event can report: impressions, playback quartiles, completion and
 * clicks.
 */
package com.veltavo.android.events.payloads.enums

/**
 * The kind of a beacon reported in beacon events.
 */
enum class BeaconType {
    VIDEO_VIEW,
    IMPRESSION,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    CLICK,
}
