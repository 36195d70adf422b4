package com.veltavo.player.utils

import java.util.concurrent.TimeUnit

/**
 * Wall-clock time helpers.
 */
object TimeUtils {
    /**
     * The current wall-clock time in nanoseconds.
     */
    fun currentTimeNs(): Long = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())
}
