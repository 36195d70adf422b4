/*
 * Lists the receivers a cast session can target, one constant each.
 */
package com.veltavo.android.events.payloads.enums

/**
 * Where a cast session plays.
 */
enum class CastType {
    CHROMECAST,
    AIRPLAY,
}
