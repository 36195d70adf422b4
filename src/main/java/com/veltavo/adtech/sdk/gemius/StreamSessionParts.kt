/*
 * Adapters between the player's data and the Gemius plugin, written as function-typed classes and
 * flow builders. The two fetchers and ActiveRangeCoroutine share one Deferred exit state: the
 * fetchers push values into a ProducerScope until it completes, and ActiveRangeCoroutine turns its
 * result into the stream's final StreamStatus. The rest are pure mappings, from volume and mute to
 * a percentage, timeline events to timelines, playheads to Gemius playheads and ranges to active
 * material, which SessionStateFlowBuilder emits while skipping ranges that map to nothing.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.gemius.ActiveMaterial
import com.veltavo.adtech.gemius.Playhead
import com.veltavo.adtech.gemius.StreamStatus
import com.veltavo.adtech.sdk.playerservices.PlaybackExitState
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.Timeline
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Awaits the playhead of the stream's first rendered frame (its StreamInfoEvent); null when the
 * player's events end first.
 */
class FirstFramePlayheadAwaiter(private val plugin: GemiusPlugin) : suspend (CoroutineScope) -> PlayheadData? {
    /**
     * The scope is not used; both the wait and its result come from
     * GemiusPlugin.awaitPlayheadPosition.
     */
    override suspend fun invoke(scope: CoroutineScope): PlayheadData? = plugin.awaitPlayheadPosition()
}

/**
 * The volume as a percentage of the maximum, 0 while muted.
 */
class MuteStateCombiner : (Float, Boolean) -> Int {
    /**
     * For example volume 0.456, not muted, gives 46; muted gives 0 whatever the volume.
     */
    override fun invoke(volume: Float, muted: Boolean): Int = if (!muted) (volume * 100).roundToInt() else 0
}

/**
 * Sends each value of [values] until the playback has exited ([exitState] completes).
 */
private suspend fun <T> ProducerScope<T>.forwardUntilExit(values: Flow<T>, exitState: Deferred<PlaybackExitState>) {
    // Collecting in a child coroutine lets this one wait on the exit state meanwhile; if values
    // completes first, nothing more is sent but the function still waits for the exit.
    val forwarding = launch { values.collect { send(it) } }
    // join returns once exitState completes, with a value, an error or a cancellation, so
    // forwarding is stopped in every case and a send still suspended is dropped.
    exitState.join()
    forwarding.cancel()
}

/** Sends the stream's audio levels until the playback has exited. */
class PlayheadFetcher(
    private val audioLevels: Flow<Int>,
    private val exitState: Deferred<PlaybackExitState>,
) : suspend (ProducerScope<Int>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Int>) = scope.forwardUntilExit(audioLevels, exitState)
}

/** Sends the stream's playback states until the playback has exited. */
class PlaybackStateFetcher(
    private val playbackStates: Flow<com.veltavo.adtech.gemius.PlaybackState>,
    private val exitState: Deferred<PlaybackExitState>,
) : suspend (ProducerScope<com.veltavo.adtech.gemius.PlaybackState>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<com.veltavo.adtech.gemius.PlaybackState>) =
        scope.forwardUntilExit(playbackStates, exitState)
}

/**
 * How the stream ended, as the Gemius core reports it: completed, switched to the next stream,
 * unloaded by an error, or closed by the viewer.
 */
class ActiveRangeCoroutine(private val exitState: Deferred<PlaybackExitState>) : suspend (CoroutineScope) -> StreamStatus {
    /**
     * await rethrows if exitState failed; an ExitedWithErrorState without an error event maps to
     * ClosedState, and the when has no else, so a new exit state kind must be mapped here for this
     * to compile.
     */
    override suspend fun invoke(scope: CoroutineScope): StreamStatus =
        when (val exit = exitState.await()) {
            is PlaybackExitState.CompletedExitState -> StreamStatus.StreamCompleteState
            is PlaybackExitState.SwitchedToNextStreamExitState -> StreamStatus.SwitchedStreamState
            is PlaybackExitState.ExitedWithErrorState ->
                if (exit.errorEvent != null) StreamStatus.UnloadedState else StreamStatus.ClosedState
        }
}

/** The stream's timeline, from each timeline update. */
@Suppress("FunctionName")
fun EventPlayheadFlow(timelineEvents: Flow<TimelineUpdatedEvent>): Flow<Timeline?> = timelineEvents.map { it.timeline }

/** The stream's playheads, mapped to Gemius playheads. */
@Suppress("FunctionName")
fun RangeFlow(playheads: Flow<PlayheadData>, toPlayhead: (PlayheadData) -> Playhead): Flow<Playhead> = playheads.map(toPlayhead)

/**
 * What is playing as the active range changes: an ad with its offset and length, or content.
 */
object SessionStateTransform : (Range) -> ActiveMaterial? {
    // The ad's start time becomes the offset and its duration the length; ranges that are neither
    // LinearAd nor Chapter map to null.
    override fun invoke(range: Range): ActiveMaterial? = when (range) {
        is LinearAd -> ActiveMaterial.Ad(MediaPosition(range.startTime), Duration(range.duration))
        is Chapter -> ActiveMaterial.Content
        else -> null
    }
}

/**
 * Emits the material of each active range that [transform] maps to one.
 */
class SessionStateFlowBuilder(
    private val activeRanges: Flow<Range>,
    private val transform: (Range) -> ActiveMaterial?,
) : suspend (FlowCollector<ActiveMaterial>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ActiveMaterial>) {
        // A null result emits nothing, and repeated ranges emit the same material again, as
        // nothing here removes duplicates.
        activeRanges.collect { range -> transform(range)?.let { collector.emit(it) } }
    }
}
