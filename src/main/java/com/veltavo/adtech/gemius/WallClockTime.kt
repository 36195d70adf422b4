package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

/**
 * A live stream's position (a wall-clock time in milliseconds) as the whole seconds since the
 * epoch that transmission timestamps take.
 */
internal fun MediaPosition.toWallClockTime(): Long = millis / 1000
