/*
 * Declares only the clock contract; each implementation decides what time base currentTimeNanos
 * counts from.
 */
package com.veltavo.player.utils

/**
 * Clock of the player session; events stamp their creation time with it.
 */
interface SessionTimer {
    fun currentTimeNanos(): Long
}
