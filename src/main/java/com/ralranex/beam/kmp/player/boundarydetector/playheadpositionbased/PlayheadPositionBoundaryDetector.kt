/*
 * Tracks which leaf range of the current timeline holds the playhead and notifies a listener when
 * the playhead leaves, enters or changes ranges. Four collectors started at construction write
 * shared mutable state: the timeline, the current leaf range, the playing flag and the last
 * playhead. Each playhead tick resolves the range directly when the playhead has left the current
 * one. While playing, it also looks one heartbeat ahead and schedules a delayed task that reports
 * the change at the next range's start. Seek-updated positions only reset the stored range and
 * playhead, without notifying.
 */
package com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased

import com.ralranex.beam.kmp.player.boundarydetector.BoundaryDetector
import com.ralranex.beam.kmp.player.boundarydetector.BoundaryFlows
import com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased.models.BoundaryDetectorConfig
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.contains
import com.ralranex.beam.kmp.player.common.extensions.findLeafRange
import com.ralranex.beam.kmp.player.common.extensions.isAtRangeStart
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.timelinemanager.models.ActiveRangeState
import com.ralranex.beam.kmp.player.timelinemanager.models.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class PlayheadPositionBoundaryDetector internal constructor(
    private val timelineState: StateFlow<ManifestPeriod?>,
    private val playbackState: StateFlow<PlaybackState>,
    private val playheadMs: SharedFlow<StreamTime>,
    private val streamScope: CoroutineScope,
    private val config: BoundaryDetectorConfig,
    private val updatedPlayheadPositionMs: SharedFlow<StreamTime>,
    private val taskScheduler: DelayedTaskScheduler = CoroutineDelayedTaskScheduler(streamScope),
    private val listener: BoundaryDetector,
    override val activeRangeFlow: SharedFlow<ActiveRangeState>,
    override val programmaticSeekFlow: SharedFlow<ProgrammaticSeekResponse.ProgrammaticSeek>,
) : BoundaryFlows {

    /**
     * Keeps the last non-null timeline; null emissions are ignored, so a cleared timeline leaves
     * the previous one in use.
     */
    private var timeline: ManifestPeriod? = null
    private var leafRange: TimelineRange? = null
    private var isPlaying: Boolean = false
    /**
     * Holds Long.MIN_VALUE until a playhead arrives; leafRange stays null until then, so a
     * look-ahead from this value returns before any arithmetic.
     */
    private var lastPlayheadMs = StreamTime(kotlin.Long.MIN_VALUE)

    init {
        startCollectors()
    }

    private fun startCollectors() {
        streamScope.launch {
            launch {
                timelineState.collect { options -> if (options != null) timeline = options }
            }
            launch {
                playbackState.collect { state -> updatePlaying(state is PlaybackState.Playing) }
            }
            launch {
                playheadMs.collect { playhead -> updatePlayhead(playhead) }
            }
            launch {
                // After a seek the stored range is replaced silently; a position outside every
                // leaf range leaves both the range and the playhead unchanged.
                updatedPlayheadPositionMs.collect { positionMs ->
                    val tl = timeline ?: return@collect
                    val positionValue = positionMs
                    val range = tl.findLeafRange(positionValue)
                    val hasChanged = range != null
                    if (!hasChanged) return@collect

                    lastPlayheadMs = positionValue
                    leafRange = range
                }
            }
        }
    }

    private fun updatePlaying(playing: Boolean) {
        // Only a change of playing state acts: starting schedules from the last known playhead,
        // pausing cancels the pending boundary task.
        val hasChanged = playing != isPlaying
        if (!hasChanged) return

        isPlaying = playing
        if (playing) {
            checkAndSchedule(lastPlayheadMs)
        } else {
            cancelScheduled()
        }
    }

    private fun updatePlayhead(playheadMs: StreamTime) {
        val tl = timeline ?: return

        lastPlayheadMs = playheadMs

        val currentRange = leafRange
        // With a range of 0 to 8000 and a playhead at 8100, the old range is exited and the range
        // holding 8100 is reported. atStart is true only if 8100 is that range's start. leafRange
        // takes the lookup result even when it is null, and a null result sends no change.
        if (currentRange == null || !currentRange.contains(playheadMs)) {
            currentRange?.let { exitLeafRange(it) }
            val range = tl.findLeafRange(playheadMs)
            range
                ?.let { changeLeafRange(currentRange, it, it.isAtRangeStart(playheadMs)) }
                .also { leafRange = range }
        }

        checkAndSchedule(playheadMs)
    }

    private fun checkAndSchedule(playheadMs: StreamTime) {
        if (!isPlaying) return

        // When no other range lies within the look-ahead, any pending boundary task is cancelled.
        val next = findLeafRangeAtHeartbeat(playheadMs) ?: return cancelScheduled()
        scheduleBoundary(playheadMs, next)
    }

    // Looks one heartbeat ahead; yields a range only when it is not the current one.
    private fun findLeafRangeAtHeartbeat(playheadMs: StreamTime): TimelineRange? {
        val tl = timeline ?: return null
        if (leafRange == null) return null

        // With a heartbeat of 1000, an epsilon of 50 and a playhead at 5000, the range at 6050 is
        // looked up.
        val futurePosition = playheadMs + config.heartbeatDurationMs + config.detectRangeEndEpsilonMs
        return if (leafRange?.contains(futurePosition) == true) null
        else tl.findLeafRange(futurePosition)
    }

    private fun scheduleBoundary(
        playheadMs: StreamTime,
        range: TimelineRange
    ) {
        // The boundary is where the next range starts: with the next range starting at 8000, a
        // playhead at 5000 and an epsilon of 50, the task fires after 2950.
        val remainingMs =
            range.startTimeMs - playheadMs - config.detectRangeEndEpsilonMs

        taskScheduler.schedule(remainingMs.durationMs) {
            // Reads leafRange when the task fires, not when it was scheduled. It then stores the
            // target range, so the next tick's contains check finds the new range.
            leafRange?.let { enterLeafRange(it) }

            changeLeafRange(leafRange, range, atStart = true)

            leafRange = range
        }
    }

    private fun cancelScheduled() {
        taskScheduler.cancel()
    }

    /**
     * Each listener call runs in its own launched coroutine, so these helpers return without
     * waiting for the listener.
     */
    private fun enterLeafRange(leafRange: TimelineRange) {
        streamScope.launch { listener.onLeafRangeEntered(leafRange) }
    }

    private fun exitLeafRange(leafRange: TimelineRange) {
        streamScope.launch { listener.onLeafRangeExited(leafRange) }
    }

    private fun changeLeafRange(
        from: TimelineRange?,
        currentLeafRange: TimelineRange,
        atStart: Boolean
    ) {
        streamScope.launch { listener.onLeafRangeChanged(from, currentLeafRange, atStart) }
    }
}
