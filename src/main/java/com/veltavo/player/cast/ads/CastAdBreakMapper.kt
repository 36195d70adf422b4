/*
 * Converts a Cast SDK AdBreakInfo to CastAdBreak, keeping only its duration.
 */
package com.veltavo.player.cast.ads

import com.google.android.gms.cast.AdBreakInfo

fun AdBreakInfo.toCastAdBreak(): CastAdBreak = CastAdBreak(durationInMs)
