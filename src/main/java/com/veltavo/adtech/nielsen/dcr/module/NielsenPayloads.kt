/*
 * Merges the player's events with the program metadata updates, feeds each item to a
 * per-subscription NielsenSectionCounter and flattens the lists it returns, in order. The counter
 * opens a section when a chapter or an ad starts and gets a payload factory for it. It pings
 * through that factory until the section ends; outside a section every ping is dropped. Positions
 * are measured against the open section, and lastPing throttles the playhead pings.
 */
package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.ChapterEvents
import com.veltavo.adtech.core.modules.events.LifecycleEvents
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayerState
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.NielsenEvent
import io.reactivex.Observable
import java.util.Date

/**
 * Turns the events of one loaded stream into Nielsen DCR payloads: a playhead ping when a chapter
 * or an ad starts, one every [pingInterval] of playhead while it plays, a pause ping on pause, a
 * playhead ping on resume, complete when an ad ends (the next ad starts or the pod ends) or the
 * stream completes or exits. Content is
 * counted at its content position (VOD) or its wall-clock time (live); an ad from its own start.
 * The program metadata follows [videoMetadataUpdates] (a live channel's program changes).
 */
internal fun Observable<PlayerEvent>.buildNielsenPayloads(
    loadedMetadata: LoadedMetadata,
    videoMetadataUpdates: Observable<VideoMetadata>,
    pingInterval: Duration,
    sectionFactory: NielsenSectionFactory,
    getCurrentTimestampMs: () -> Long = { Date().time },
): Observable<RegionalNielsenPayload> = Observable.defer {
    // defer builds a new counter for each subscriber, so two subscriptions never share section
    // state.
    val counter = NielsenSectionCounter(loadedMetadata, pingInterval, sectionFactory, getCurrentTimestampMs)
    // merge serializes the emissions of both sources, so the counter's methods never run
    // concurrently. A metadata update only changes the program used by later pings.
    Observable.merge<Any>(videoMetadataUpdates, this)
        .concatMapIterable { update ->
            when (update) {
                is VideoMetadata -> counter.programChanged(update)
                is PlayerEvent -> counter.onEvent(update)
                else -> emptyList()
            }
        }
}

/**
 * The counting state of one stream: the open section, where it was last pinged and the program.
 */
private class NielsenSectionCounter(
    private val loadedMetadata: LoadedMetadata,
    private val pingInterval: Duration,
    private val sectionFactory: NielsenSectionFactory,
    private val getCurrentTimestampMs: () -> Long,
) {
    private var section: NielsenSection? = null
    /**
     * This is null whenever section is null, and ping then yields nothing. Ticks, pauses and
     * resumes before the first chapter or after an end therefore produce no payloads.
     */
    private var payloads: NielsenPayloadFactory? = null
    /**
     * start and end reset this to null, so the first tick of a new section pings at once.
     */
    private var lastPing: MediaPosition? = null
    private var program: ProgramMetadata = loadedMetadata.videoMetadata.toNielsenProgramMetadata()

    fun programChanged(videoMetadata: VideoMetadata): List<RegionalNielsenPayload> {
        program = videoMetadata.toNielsenProgramMetadata()
        return emptyList()
    }

    fun onEvent(event: PlayerEvent): List<RegionalNielsenPayload> = when (event) {
        is ChapterEvents.ChapterStarted -> {
            // start runs before positionOf so the position is measured for the new content section
            // and not for an ad that is still open.
            start(NielsenSection.Content(event.timestamp, event))
            listOfNotNull(ping(positionOf(event.streamInfo.playbackPosition), NielsenEvent.PLAYHEAD))
        }
        is AdEvent.AdStarted -> {
            // the ad before it in the pod ends where this one starts
            val previousAd = endAd()
            // start comes after endAd because replacing section first would lose the earlier ad's
            // complete ping. The new ad pings at 0 because its own start is its origin.
            start(NielsenSection.Ad(event.timestamp, AdPlaybackPosition.InAd(event.adIndex, event.adBreakIndex, event.ad, event.adBreak)))
            previousAd + listOfNotNull(ping(MediaPosition(0L), NielsenEvent.PLAYHEAD))
        }
        is AdEvent.AdEnded, is AdBreakEvent.AdPodEnded -> endAd()
        is PlayheadEvents.PlayheadTick -> {
            val position = positionOf(event.playhead)
            val last = lastPing
            // With a 10 s interval and the last ping at 30 s, a tick at 35 s is skipped and one at
            // 40 s pings. A seek back to 12 s also pings, because it is behind the last ping.
            if (last == null || position.durationSince(last) >= pingInterval || position < last) {
                listOfNotNull(ping(position, NielsenEvent.PLAYHEAD))
            } else {
                emptyList()
            }
        }
        is LifecycleEvents.Stopped -> when (event.state) {
            is PlayerState.PausedState -> listOfNotNull(ping(positionOf(event.progress), NielsenEvent.PAUSE))
            is PlayerState.CompletedState, is PlayerState.ExitingState -> end(positionOf(event.progress))
            else -> emptyList()
        }
        is LifecycleEvents.Started -> listOfNotNull(ping(positionOf(event.progress), NielsenEvent.PLAYHEAD))
        else -> emptyList()
    }

    private fun start(newSection: NielsenSection) {
        section = newSection
        // The current wall-clock time is read once per section and handed to the factory together
        // with the section.
        payloads = sectionFactory.startSection(newSection, getCurrentTimestampMs())
        lastPing = null
    }

    private fun end(position: MediaPosition): List<RegionalNielsenPayload> {
        // The complete ping is made before payloads is cleared, because ping needs the factory.
        val complete = ping(position, NielsenEvent.COMPLETE)
        section = null
        payloads = null
        lastPing = null
        return listOfNotNull(complete)
    }

    /**
     * Completes an open ad at its full duration rather than at the playhead. With content or no
     * section open, it returns nothing and leaves the section as it is.
     */
    private fun endAd(): List<RegionalNielsenPayload> =
        (section as? NielsenSection.Ad)?.let { end(MediaPosition(it.adState.ad.duration.millis)) } ?: emptyList()

    private fun ping(position: MediaPosition, event: NielsenEvent): RegionalNielsenPayload? =
        payloads?.createPayload(position, event, program)?.also { lastPing = position }

    /**
     * Inside an ad this is the stream position minus the ad's start: a playhead at 125 s in an ad
     * starting at 120 s gives 5 s. Otherwise VOD uses the content position and live uses the
     * playhead's wall-clock time in milliseconds.
     */
    private fun positionOf(playhead: PlaybackPosition): MediaPosition =
        when (val current = section) {
            is NielsenSection.Ad -> playhead.streamPosition - Duration(current.adState.ad.startPosition.millis)
            else -> if (loadedMetadata.streamType == StreamType.VOD) {
                playhead.contentPosition
            } else {
                MediaPosition(playhead.timestamp.millis)
            }
        }
}
