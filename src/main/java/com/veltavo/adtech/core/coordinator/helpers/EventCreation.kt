/*
 * Turns one BrainState into an ordered list of module events and emits that list as an Observable.
 * The positioned event picks at most one lifecycle or playhead event. Ad quartile and end
 * milestones follow for a regular step, then the pod and chapter events of the crossed and
 * stream-complete entries, then an ad start. The list order is the emission order.
 */
package com.veltavo.adtech.core.coordinator.helpers

import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.models.timeline.TimelineEntry.AdBreakEntry.AdBreakEntryType
import com.veltavo.adtech.core.models.timeline.TimelineEntry.ContentItem.ContentItemType
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdBreakEventData
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.AdEventData
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.ChapterEvents
import com.veltavo.adtech.core.modules.events.CoordinatorEventData
import com.veltavo.adtech.core.modules.events.LifecycleEvents
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.core.modules.events.StreamEventData
import io.reactivex.Observable

/**
 * The events the modules get for this state, in order: the player's lifecycle and playhead, the
 * timeline entries crossed (ad pods, chapters), then the start of an ad the playhead entered
 * (once: a seek into an ad starts it only when playback crosses its break's start).
 * A regular playhead step ([BrainState.isWithinWindow]) is a tick; any other progress report is a
 * progress event. Playing on by regular steps through an ad also crosses its quartiles and its
 * end, which come before the timeline entries of the same step (an ad ends before its pod does).
 */
fun BrainState.createEvents(data: CoordinatorEventData): Observable<PlayerEvent> {
    // A state with no positioned event, like the initial one, yields an empty Observable.
    val event = playbackEvent ?: return Observable.empty()
    val state = playerState
    val progress = playerStateData.playbackEvent
    // Built once, so every ad, pod and chapter event of this state reports the same position and
    // stream info.
    val streamEventData = StreamEventData(streamPosition, streamInfo)
    val events = mutableListOf<PlayerEvent>()

    // A pause yields Stopped and then PlayheadPaused, while completion and exit both yield
    // Stopped. Event kinds not listed add nothing here but can still produce the entry and ad
    // events below.
    when (event) {
        is PlaybackEvent.BufferingEvent -> events += LifecycleEvents.Loading(state, progress)
        is PlaybackEvent.PlayEvent -> events += LifecycleEvents.Started(state, progress)
        is PlaybackEvent.PauseEvent -> {
            events += LifecycleEvents.Stopped(state, progress)
            events += PlayheadEvents.PlayheadPaused(state, progress)
        }
        is PlaybackEvent.StreamCompleteEvent,
        is PlaybackEvent.ExitEvent -> events += LifecycleEvents.Stopped(state, progress)
        is PlaybackEvent.SeekingEvent -> events += PlayheadEvents.PlayheadReset(state, progress)
        is PlaybackEvent.SeekedEvent -> events += PlayheadEvents.PlayheadSeeked(state, progress)
        is PlaybackEvent.SeekRequestedEvent -> events += PlayerEvent.SeekRequest(event.position, event.destination, event.initiator)
        is PlaybackEvent.ProgressEvent -> events +=
            if (isWithinWindow) {
                PlayheadEvents.PlayheadTick(state, progress)
            } else {
                PlayheadEvents.PlayheadProgress(state, progress)
            }
        else -> Unit
    }

    // Skipped during a seek or an irregular jump, so jumping past an ad's quartiles does not fire
    // them. These events are appended before the entry events, so an ad's end precedes its pod's
    // end in the same step.
    if (isWithinWindow && !isSeeking) events += adMilestoneEvents(data, streamEventData)
    (timelineEntries + streamCompleteEvents).mapNotNullTo(events) { it.toEvent(data, streamEventData) }

    // An ad starts when playback moves into it, or when its break's start entry is crossed
    // where the playhead already stands in it (playing on from a seek to the break's start).
    val location = state.location
    // True only when this step crossed the start entry of the break the playhead is now in; a
    // start entry of another break does not count.
    val breakStarted = timelineEntries.any {
        it is TimelineEntry.AdBreakEntry && it.adBreakEntryType == AdBreakEntryType.START &&
            location is AdPlaybackPosition.InAd && it.adBreakIndex == location.adBreakIndex
    }
    // Because && binds before ||, this reads: a location change outside any seek and not on the
    // Seeked event itself, or a crossed start of the current break.
    if (location is AdPlaybackPosition.InAd && (state.isLocationChanged && !isSeeking && event !is PlaybackEvent.SeekedEvent || breakStarted)) {
        events += AdEvent.AdStarted(
            AdEventData(data, location.adBreak, location.adBreakIndex, location.ad, location.adIndexInBreak),
            streamEventData
        )
    }
    return Observable.fromIterable(events)
}

/**
 * Chapter ends, action entries and seek entries map to null, and mapNotNullTo drops them.
 */
private fun TimelineEntry.toEvent(data: CoordinatorEventData, streamEventData: StreamEventData): PlayerEvent? =
    when (this) {
        is TimelineEntry.AdBreakEntry -> {
            val breakData = AdBreakEventData(data, adBreak, adBreak.ads.size, adBreakIndex, adBreak.duration)
            // Exhaustive over the entry types, so adding a type fails to compile until it is
            // mapped here.
            when (adBreakEntryType) {
                AdBreakEntryType.START -> AdBreakEvent.AdPodStarted(breakData, streamEventData)
                AdBreakEntryType.COMPLETE -> AdBreakEvent.AdPodEnded(breakData, streamEventData)
            }
        }
        is TimelineEntry.ContentItem ->
            if (type == ContentItemType.START) ChapterEvents.ChapterStarted(data, chapterIndex, chapter, streamEventData) else null
        is TimelineEntry.ActionEntry, is TimelineEntry.SeekEntry -> null
    }

/**
 * The quartile and end events of the ads whose milestones lie after the previous position and at
 * or before this one: a quarter, half and three quarters of each ad's duration, and its end.
 */
private fun BrainState.adMilestoneEvents(data: CoordinatorEventData, streamEventData: StreamEventData): List<PlayerEvent> =
    previousTimeline.adBreaks.flatMapIndexed { adBreakIndex, adBreak ->
        adBreak.ads.flatMapIndexed { adIndex, ad ->
            val adData = AdEventData(data, adBreak, adBreakIndex, ad, adIndex)
            // Each mark is paired with a lambda, so an event is built only for marks that pass the
            // filter. For an ad at 30s lasting 20s, the marks are 35s, 40s, 45s and 50s; moving
            // from 34s to 41s yields FirstQuartile, then Midpoint. The lower bound is exclusive,
            // so a mark at the previous position is not reported again.
            listOf(
                ad.startPosition + ad.duration * 0.25 to { AdEvent.FirstQuartile(adData, streamEventData) },
                ad.startPosition + ad.duration * 0.5 to { AdEvent.Midpoint(adData, streamEventData) },
                ad.startPosition + ad.duration * 0.75 to { AdEvent.ThirdQuartile(adData, streamEventData) },
                ad.startPosition + ad.duration to { AdEvent.AdEnded(adData, streamEventData) },
            ).filter { (at, _) -> at > previousStreamPosition && at <= streamPosition }.map { (_, event) -> event() }
        }
    }
