/*
 * Pure functions the coordinator uses to read a timeline at a position: which ad break lies at or
 * just ahead, how much ad time a span covers, whether the position is in an ad or a chapter, and
 * what player state follows an event. locationAt feeds resolvePlayerState, which compares the new
 * location with the previous state's to set the changed flag each state carries. None of them keep
 * state.
 */
package com.veltavo.adtech.core.coordinator.helpers

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.coordinator.events.PositionedEvent
import com.veltavo.adtech.core.models.PositionBounds
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.CoordinatorPlaybackEvent
import com.veltavo.adtech.core.modules.events.PlayerState

fun createPlaybackEvent(
    position: MediaPosition,
    positionBounds: PositionBounds,
    adTime: Duration,
    contentTime: Duration,
    lastTimestampMillis: Long
): CoordinatorPlaybackEvent = CoordinatorPlaybackEvent(position, positionBounds, adTime, contentTime, lastTimestampMillis)

/**
 * The ad break [position] is in, or the one starting within [lookAhead] after it.
 */
fun resolveAdBreakNode(position: MediaPosition, lookAhead: Duration, adBreaks: List<AdBreak>): AdBreakNode? =
    adBreaks.withIndex()
        .firstOrNull { (_, adBreak) ->
            position >= adBreak.startPosition - lookAhead && position < adBreak.startPosition + adBreak.duration
        }
        ?.let { AdBreakNode(it.index, it.value) }

/**
 * The ad time between this position and [end]: the parts of [adBreaks] the span overlaps.
 */
fun MediaPosition.windowDuration(end: MediaPosition, adBreaks: List<AdBreak>): Duration =
    adBreaks.fold(Duration(0L)) { total, adBreak ->
        val from = maxOf(this, adBreak.startPosition)
        // The overlap runs from the later start to the earlier end. For a span of 10s to 40s and a
        // break at 30s lasting 30s, from is 30s and to is 40s, so 10s is added.
        val to = minOf(end, adBreak.startPosition + adBreak.duration)
        // A break that only touches the span, or lies outside it, gives to <= from and adds
        // nothing. An end at or before this position always gives zero.
        if (to > from) total + to.durationSince(from) else total
    }

/**
 * Whether [position] is in an ad (and which), in a chapter (and which) or neither.
 */
fun Timeline2.locationAt(position: MediaPosition): AdPlaybackPosition {
    // Ads are checked before chapters, so a position in an ad that lies inside a chapter's span
    // reports the ad. An ad's end is exclusive: its start plus its duration is already outside it.
    adBreaks.forEachIndexed { adBreakIndex, adBreak ->
        adBreak.ads.forEachIndexed { adIndex, ad ->
            if (position >= ad.startPosition && position < ad.startPosition + ad.duration) {
                // This return leaves locationAt itself, since forEachIndexed is inline.
                return AdPlaybackPosition.InAd(adIndex, adBreakIndex, ad, adBreak)
            }
        }
    }
    // Chapters come only from START content entries; with lastOrNull, the later entry wins where
    // chapter spans overlap.
    return entries.filterIsInstance<TimelineEntry.ContentItem>()
        .lastOrNull {
            it.type == TimelineEntry.ContentItem.ContentItemType.START &&
                position >= it.chapter.position && position < it.chapter.position + it.chapter.duration
        }
        ?.let { AdPlaybackPosition.InChapter(it.chapterIndex, it.chapter) }
        ?: AdPlaybackPosition.NoPosition
}

/**
 * What the player does after [event] (events that tell no state keep the [previous] one; a
 * finished seek plays on), at the location of [inputPosition] in [timeline].
 */
fun resolvePlayerState(
    inputPosition: MediaPosition,
    timeline: Timeline2,
    event: PositionedEvent,
    previous: PlayerState
): PlayerState {
    val location = timeline.locationAt(inputPosition)
    // Compared with equals, so moving into, out of or between ads and chapters sets the flag, and
    // staying put clears it.
    val changed = location != previous.location
    // Events that name no state keep the previous kind, except that playing and seeking both
    // become playing, so such an event after Seeking resumes play.
    return when (event) {
        is PlaybackEvent.ExitEvent -> PlayerState.ExitingState(location, changed)
        is PlaybackEvent.PlayerErroredEvent -> PlayerState.ErroredState(location, changed)
        is PlaybackEvent.StreamCompleteEvent -> PlayerState.CompletedState(location, changed)
        is PlaybackEvent.SeekingEvent -> PlayerState.SeekingState(location, changed)
        is PlaybackEvent.BufferingEvent -> PlayerState.BufferingState(location, changed)
        is PlaybackEvent.PauseEvent -> PlayerState.PausedState(location, changed)
        is PlaybackEvent.PlayEvent,
        is PlaybackEvent.ProgressEvent,
        is PlaybackEvent.BufferedEvent -> PlayerState.PlayingState(location, changed)
        else -> when (previous) {
            is PlayerState.IdleState -> PlayerState.IdleState(location, changed)
            is PlayerState.PausedState -> PlayerState.PausedState(location, changed)
            is PlayerState.BufferingState -> PlayerState.BufferingState(location, changed)
            is PlayerState.CompletedState -> PlayerState.CompletedState(location, changed)
            is PlayerState.ErroredState -> PlayerState.ErroredState(location, changed)
            is PlayerState.ExitingState -> PlayerState.ExitingState(location, changed)
            is PlayerState.PlayingState,
            is PlayerState.SeekingState -> PlayerState.PlayingState(location, changed)
        }
    }
}
