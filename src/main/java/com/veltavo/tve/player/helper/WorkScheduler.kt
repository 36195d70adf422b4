/*
 * Contract for scheduling work; every argument has a default, so callers may omit any of them.
 */
package com.veltavo.tve.player.helper

interface WorkScheduler {
    fun scheduleWork(
        isUserProfileChanged: Boolean = false,
        completelyWatchedSeriesId: String? = null,
        playingVideoId: String? = null
    )
}
