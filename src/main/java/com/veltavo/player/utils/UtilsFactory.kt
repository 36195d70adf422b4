/*
 * Gives SessionTimer its current time from System.nanoTime, a monotonic clock.
 */
package com.veltavo.player.utils

@Deprecated(message = "Use DefaultTimestampProvider object")
class UtilsFactory : SessionTimer {

    override fun currentTimeNanos(): Long = System.nanoTime()
}
