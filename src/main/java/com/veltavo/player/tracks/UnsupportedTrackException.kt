/*
 * Thrown by createTrack for formats that are neither audio nor text.
 */
package com.veltavo.player.tracks

internal class UnsupportedTrackException(message: String) : Throwable(message)
