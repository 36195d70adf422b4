/*
 * Holds the state the coordinator keeps after each positioned player event: the event itself, a
 * PlayerStateData snapshot, the timeline state, and the record of which timeline entries were
 * crossed. BrainState stores little directly. Most of its properties read through to
 * playerStateData, so replacing that snapshot changes the position, player state, ad break node
 * and player settings together. createEvents turns a BrainState into module events.
 * createInitialBrainState, also reachable through BrainStateFactory, gives the starting point, and
 * its null event makes createEvents emit nothing.
 */
package com.veltavo.adtech.core.coordinator.helpers

import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.coordinator.events.PositionedEvent
import com.veltavo.adtech.core.models.ClosedCaptionSettings
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.positionBoundsOf
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.CoordinatorPlaybackEvent
import com.veltavo.adtech.core.modules.events.PlayerState
import com.veltavo.adtech.core.modules.events.StreamInfo

/**
 * An ad break of the timeline and its index there.
 */
data class AdBreakNode(val adBreakIndex: Int, val adBreak: AdBreak)

/**
 * The player's state after an event: where playback stands, what the player does, the ad break
 * at or just ahead of the position, and the player's settings.
 */
data class PlayerStateData(
    val playbackEvent: CoordinatorPlaybackEvent,
    val playerState: PlayerState,
    val adBreakNode: AdBreakNode?,
    val isFullScreen: Boolean,
    val closedCaptionSettings: ClosedCaptionSettings?,
    val audioLanguage: String?,
    val dimensions: Dimensions?
)

/**
 * The coordinator's state after each positioned player event.
 *
 * @property playbackEvent the event that led to this state (null before any)
 * @property previousTimeline the timeline state the event was folded with
 * @property lastStreamPosition the position up to which timeline entries were collected
 * @property isSeeking a seek is under way
 * @property isAdBreakPending playback runs, so the position is taken ahead for the ad break refresh
 * @property streamCompleteEvents the remaining entries, triggered when the stream completed
 * @property timelineEntries the entries the playhead crossed with this event
 * @property timelineIndex the index of the next timeline entry to trigger
 * @property isWithinWindow the playhead moved on by a regular step
 * @property previousStreamPosition the player's position at the event before this one
 */
data class BrainState(
    val playbackEvent: PositionedEvent?,
    val playerStateData: PlayerStateData,
    val previousTimeline: TimelineState,
    val lastStreamPosition: MediaPosition,
    val isSeeking: Boolean,
    val isAdBreakPending: Boolean,
    val streamCompleteEvents: List<TimelineEntry>,
    val timelineEntries: List<TimelineEntry>,
    val timelineIndex: Int,
    val isWithinWindow: Boolean,
    val previousStreamPosition: MediaPosition = lastStreamPosition,
) {
    /**
     * Another name for playbackEvent; null until the first positioned event.
     */
    val latestEvent: PositionedEvent?
        get() = playbackEvent

    /**
     * The same object as previousTimeline; no separate copy is kept.
     */
    val timelineState: TimelineState
        get() = previousTimeline

    /** The player's own position at the event. */
    val streamPosition: MediaPosition
        get() = playerStateData.playbackEvent.streamPosition

    val playerState: PlayerState
        get() = playerStateData.playerState

    val adBreakNode: AdBreakNode?
        get() = playerStateData.adBreakNode

    val isFullScreen: Boolean
        get() = playerStateData.isFullScreen

    val dimensions: Dimensions?
        get() = playerStateData.dimensions

    val closedCaptionSettings: ClosedCaptionSettings?
        get() = playerStateData.closedCaptionSettings

    val audioLanguage: String?
        get() = playerStateData.audioLanguage

    /**
     * Both accumulated times come from the stored playback event, so they change only when a new
     * PlayerStateData is built.
     */
    val accumulatedAdTime: Duration
        get() = playerStateData.playbackEvent.adTime

    val accumulatedStreamTime: Duration
        get() = playerStateData.playbackEvent.contentTime

    /** Where playback stands and the stream time played. */
    val streamInfo: StreamInfo
        get() = StreamInfo(playerStateData.playbackEvent, accumulatedStreamTime)
}

/**
 * The state before any event: at the stream start, idle, no timeline.
 */
fun createInitialBrainState(): BrainState {
    // Position 0 with no ad breaks gives bounds of 0 for both stream and content and no current
    // break. Ad time, content time and the timestamp also start at 0.
    val start = MediaPosition(0L)
    // The null event makes createEvents return an empty Observable. previousStreamPosition takes
    // its default, lastStreamPosition, so it also starts at 0.
    return BrainState(
        playbackEvent = null,
        playerStateData = PlayerStateData(
            playbackEvent = createPlaybackEvent(start, positionBoundsOf(start, emptyList()), Duration(0L), Duration(0L), 0L),
            playerState = PlayerState.IdleState(AdPlaybackPosition.NoPosition),
            adBreakNode = null,
            isFullScreen = false,
            closedCaptionSettings = null,
            audioLanguage = null,
            dimensions = null
        ),
        previousTimeline = TimelineState.empty(),
        lastStreamPosition = start,
        isSeeking = false,
        isAdBreakPending = false,
        streamCompleteEvents = emptyList(),
        timelineEntries = emptyList(),
        timelineIndex = 0,
        isWithinWindow = false
    )
}

/**
 * Wraps createInitialBrainState; each call builds a new state, so callers never share one initial
 * instance.
 */
object BrainStateFactory {
    fun initialState(): BrainState = createInitialBrainState()
}
