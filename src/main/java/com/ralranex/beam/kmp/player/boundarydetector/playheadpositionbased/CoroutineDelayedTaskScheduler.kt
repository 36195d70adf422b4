/*
 * Runs one task after a delay as a coroutine in streamScope, keeping the latest Job so that a
 * later schedule or cancel can stop it.
 */
package com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Coroutine-backed implementation; scheduling a new task cancels the pending one.
 */
class CoroutineDelayedTaskScheduler(
    private val streamScope: CoroutineScope,
) : DelayedTaskScheduler {
    private var job: Job? = null

    override fun schedule(delayDurationMs: Long, task: () -> Unit) {
        cancel()
        job = streamScope.launch {
            // The delay suspends cancellably, so cancelling the job during the wait means task
            // never runs.
            delay(delayDurationMs)
            task()
        }
    }

    override fun cancel() {
        job?.cancel()
        job = null
    }
}
