/*
 * Pairs a possibly null track with whether a user chose it.
 */
package com.veltavo.player.tracks

data class TrackChange(val track: Track?, val isUserSelection: Boolean)
