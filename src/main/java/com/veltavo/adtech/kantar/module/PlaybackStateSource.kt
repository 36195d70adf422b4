/*
 * Read-only view of player size, duration, position and casting flag; both modules implement it
 * and pass themselves to SessionStart.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

interface PlaybackStateSource {
    val height: Int
    val width: Int
    val duration: Duration
    val position: MediaPosition
    val isCasting: Boolean
}
