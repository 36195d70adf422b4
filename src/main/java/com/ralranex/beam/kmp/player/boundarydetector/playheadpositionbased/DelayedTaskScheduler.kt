package com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased

/**
 * Schedules a single task to run after a delay and allows cancelling it.
 */
interface DelayedTaskScheduler {
    /**
     * Implementations may keep only one pending task; CoroutineDelayedTaskScheduler drops the
     * previous one on each call.
     */
    fun schedule(delayDurationMs: Long, task: () -> Unit)
    fun cancel()
}
