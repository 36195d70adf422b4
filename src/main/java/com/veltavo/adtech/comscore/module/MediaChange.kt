/*
 * Turns the player event stream into Comscore playback actions grouped per media item, either
 * content or a single ad. toMediaChanges maps events that begin a media item to SetMetadata and
 * drops repeats of the same item; buildComscoreOutput opens one window of events per such change
 * and closes it on the first event that ends that item. Each window becomes its SetMetadata, then
 * the notifications that selectContentEvents or selectAdEvents pick from its events, then
 * NotifyEnd. All input is cut at the first stop that completes or exits playback.
 */
package com.veltavo.adtech.comscore.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.filterPresent
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.comscore.domain.services.AdMetadataFactory
import com.veltavo.adtech.comscore.module.PlaybackAction.PlaybackNotification
import com.veltavo.adtech.comscore.module.PlaybackAction.SetMetadata
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.positionInAd
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.core.modules.events.ChapterEvents
import com.veltavo.adtech.core.modules.events.LifecycleEvents
import com.veltavo.adtech.core.modules.events.PlayerState
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.core.modules.events.PlayerEvent

import io.reactivex.Observable

/**
 * Yields null for events that start no media, and filterPresent removes those.
 * distinctUntilChanged keeps only real switches: content after content, or an ad with the same
 * break and index as the previous one, is dropped, so a seek inside the ad already playing opens
 * no new window.
 */
private fun Observable<PlayerEvent>.toMediaChanges(
    adMetadataFactory: AdMetadataFactory
): Observable<SetMetadata> =
    map { event ->
        when {
            // Content begins on a chapter start, or when the player starts while positioned in a
            // chapter.
            event is ChapterEvents.ChapterStarted -> SetMetadata.SetContentMetadata
            event is LifecycleEvents.Started && event.state.location is AdPlaybackPosition.InChapter ->
                SetMetadata.SetContentMetadata
            // An ad's metadata is built from its ad and its break, and is paired with its indices
            // as an InAd state.
            event is AdEvent.AdStarted ->
                SetMetadata.SetAdMetadata(adMetadataFactory.create(event.ad, event.adBreak), event.adState())
            // A seek counts only when it lands strictly past the start: with a chapter at position
            // 100, a seek to 100 yields null and a seek to 101 yields SetContentMetadata; an ad
            // likewise needs a position inside it above zero.
            event is PlayheadEvents.PlayheadSeeked -> when (val state = event.adPosition) {
                is AdPlaybackPosition.InChapter ->
                    if (event.playhead.streamPosition > state.chapter.position) {
                        SetMetadata.SetContentMetadata
                    } else {
                        null
                    }
                is AdPlaybackPosition.InAd ->
                    if (positionInAd(event.playhead.streamPosition, state.ad) > MediaPosition(0L)) {
                        SetMetadata.SetAdMetadata(adMetadataFactory.create(state.ad, state.adBreak), state)
                    } else {
                        null
                    }
                else -> null
            }
            else -> null
        }.toFlaggedItem()
    }
        .filterPresent()
        .distinctUntilChanged(::mediaChangedComparer)

fun buildComscoreOutput(
    inputEvents: Observable<PlayerEvent>,
    adMetadataFactory: AdMetadataFactory,
    streamType: StreamType
): Observable<PlaybackAction> {
    // takeUntil also passes on the ending event, so the open window still sees that Stopped event
    // and closes on it. share lets the windows, their closing filters and mediaChanges use one
    // upstream subscription.
    val sharedEvents = inputEvents.takeUntil { it.isPlaybackEnd() }.share()
    // Shared because it both opens windows and feeds zipWith; window opens one window per change,
    // in order, so zip pairs the nth window with the change that opened it.
    val mediaChanges = sharedEvents.toMediaChanges(adMetadataFactory).share()
    // One window of events per started media, closed by the event that ends that media
    return sharedEvents
        .window(mediaChanges) { startedMedia: SetMetadata ->
            sharedEvents.filter { isStartedMediaEvent(startedMedia, it) }
        }
        .zipWith(mediaChanges) { eventsPerMedia: Observable<PlayerEvent>, mediaChange: SetMetadata ->
            Observable.concat<PlaybackAction>(
                Observable.just(mediaChange),
                eventsPerMedia.selectMediaEvents(mediaChange, streamType),
                Observable.just(PlaybackNotification.NotifyEnd)
            )
        }
        .concatMap { it }
}

/**
 * Picks the closing test for a window by the kind of media that opened it.
 */
private fun isStartedMediaEvent(startedMedia: SetMetadata, inputEvent: PlayerEvent): Boolean =
    when (startedMedia) {
        is SetMetadata.SetContentMetadata -> isMediaStartTrigger(inputEvent)
        is SetMetadata.SetAdMetadata -> isAdStopEvent(startedMedia, inputEvent)
    }

/**
 * Closes a content window when an ad pod starts, when the player starts or seeks into an ad, or
 * when playback ends; a pause stop does not close it.
 */
private fun isMediaStartTrigger(inputEvent: PlayerEvent): Boolean =
    when (inputEvent) {
        is AdBreakEvent.AdPodStarted -> true
        is LifecycleEvents.Stopped -> inputEvent.isPlaybackEnd()
        is LifecycleEvents.Started -> inputEvent.state.location is AdPlaybackPosition.InAd
        is PlayheadEvents.PlayheadSeeked -> inputEvent.adPosition is AdPlaybackPosition.InAd
        else -> false
    }

/**
 * Closes an ad window on that ad's end or its pod's end, on playback end, when a different ad
 * starts, or when a seek lands in a chapter or another ad; a seek within the same ad keeps the
 * window open.
 */
private fun isAdStopEvent(startedAd: SetMetadata.SetAdMetadata, inputEvent: PlayerEvent): Boolean =
    when (inputEvent) {
        is AdEvent.AdEnded,
        is AdBreakEvent.AdPodEnded -> true
        is LifecycleEvents.Stopped -> inputEvent.isPlaybackEnd()
        // the next ad of the pod starting ends this one
        is AdEvent.AdStarted -> !inputEvent.adState().isSameAd(startedAd)
        is PlayheadEvents.PlayheadSeeked -> {
            val adState = inputEvent.adPosition
            adState is AdPlaybackPosition.InChapter ||
                adState is AdPlaybackPosition.InAd && !adState.isSameAd(startedAd)
        }
        else -> false
    }

/**
 * Ads match on break index and index within the break only; the ad and break objects themselves
 * are not compared.
 */
private fun AdState.isSameAd(other: AdState): Boolean =
    adBreakIndex == other.adBreakIndex && adIndexInBreak == other.adIndexInBreak

private fun Observable<PlayerEvent>.selectMediaEvents(
    mediaChanged: SetMetadata,
    streamType: StreamType
): Observable<PlaybackNotification> =
    when (mediaChanged) {
        is SetMetadata.SetContentMetadata -> selectContentEvents(streamType)
        is SetMetadata.SetAdMetadata -> selectAdEvents(mediaChanged, streamType)
    }

private fun Observable<PlayerEvent>.selectContentEvents(
    streamType: StreamType
): Observable<PlaybackNotification> =
    concatMapIterable<PlaybackNotification> { inputEvent ->
        when (inputEvent) {
            is ChapterEvents.ChapterStarted -> listOf(PlaybackNotification.NotifyPlay)
            is LifecycleEvents.Loading -> listOf(PlaybackNotification.NotifyBufferStart)
            is LifecycleEvents.Started -> listOf(PlaybackNotification.NotifyBufferStop)
            is PlayheadEvents.PlayheadReset -> listOf(PlaybackNotification.NotifySeekStart)
            is LifecycleEvents.Stopped -> if (inputEvent.state is PlayerState.PausedState) listOf(PlaybackNotification.PauseEvent) else emptyList()
            is PlayheadEvents.PlayheadSeeked -> if (inputEvent.adPosition is AdPlaybackPosition.InChapter) {
                val playback = inputEvent.adPosition as AdPlaybackPosition.InChapter
                // A seek in a chapter resumes from the content position unless the stream is
                // SIMULCAST, and plays only past the chapter start. On a non-SIMULCAST stream, a
                // seek to the chapter's own position 100 gives just StartFromPosition, while a
                // seek to 150 gives StartFromPosition and then NotifyPlay.
                val isBeforeContent = inputEvent.playhead.streamPosition <= playback.chapter.position
                val startFromBookmarkEvent: List<PlaybackNotification> = if (streamType == StreamType.SIMULCAST) {
                    emptyList()
                } else {
                    listOf(PlaybackNotification.StartFromPosition(inputEvent.playhead.contentPosition))
                }
                val startContentEvent: List<PlaybackNotification> = if (isBeforeContent) {
                    emptyList()
                } else {
                    listOf(PlaybackNotification.NotifyPlay)
                }
                startFromBookmarkEvent + startContentEvent
            } else {
                emptyList()
            }
            else -> emptyList()
        }
    }

/**
 * Like selectContentEvents, except that positions are measured within the ad and only events about
 * this window's ad produce play or seek notifications.
 */
private fun Observable<PlayerEvent>.selectAdEvents(
    startedAd: SetMetadata.SetAdMetadata,
    streamType: StreamType
): Observable<PlaybackNotification> =
    concatMapIterable<PlaybackNotification> { inputEvent ->
        when (inputEvent) {
            // the next ad's start closes this ad's window and reaches it too: only this ad plays here
            is AdEvent.AdStarted -> if (inputEvent.adState().isSameAd(startedAd)) listOf(PlaybackNotification.NotifyPlay) else emptyList()
            is LifecycleEvents.Loading -> listOf(PlaybackNotification.NotifyBufferStart)
            is LifecycleEvents.Started -> listOf(PlaybackNotification.NotifyBufferStop)
            is PlayheadEvents.PlayheadReset -> listOf(PlaybackNotification.NotifySeekStart)
            is LifecycleEvents.Stopped -> if (inputEvent.state is PlayerState.PausedState) listOf(PlaybackNotification.PauseEvent) else emptyList()
            is PlayheadEvents.PlayheadSeeked -> if (inputEvent.adPosition is AdPlaybackPosition.InAd &&
                (inputEvent.adPosition as AdPlaybackPosition.InAd).isSameAd(startedAd)
            ) {
                // positionInAd gives the offset into this ad, which is used both as the resume
                // point and for the play check.
                val playback = inputEvent.adPosition as AdPlaybackPosition.InAd
                val startFromBookmarkEvent: List<PlaybackNotification> = if (streamType == StreamType.SIMULCAST) {
                    emptyList()
                } else {
                    listOf(
                        PlaybackNotification.StartFromPosition(
                            positionInAd(inputEvent.playhead.streamPosition, playback.ad)
                        )
                    )
                }
                // A seek onto the ad's first position resumes without NotifyPlay, mirroring the
                // zero-position rule in toMediaChanges.
                val startContentEvent: List<PlaybackNotification> =
                    if (positionInAd(inputEvent.playhead.streamPosition, playback.ad) > MediaPosition(0L)) {
                        listOf(PlaybackNotification.NotifyPlay)
                    } else {
                        emptyList()
                    }
                startFromBookmarkEvent + startContentEvent
            } else {
                emptyList()
            }
            else -> emptyList<PlaybackNotification>()
        }
    }

/**
 * Equality test for distinctUntilChanged: content matches content, two ads match by their indices,
 * and content never matches an ad, so every switch between them passes.
 */
private fun mediaChangedComparer(left: SetMetadata, right: SetMetadata): Boolean =
    when {
        left == SetMetadata.SetContentMetadata && right == SetMetadata.SetContentMetadata -> true
        left is SetMetadata.SetAdMetadata && right is SetMetadata.SetAdMetadata ->
            left.isSameAd(right)
        else -> false
    }

/** The stream completed or the player exited. */
private fun PlayerEvent.isPlaybackEnd(): Boolean =
    this is LifecycleEvents.Stopped && (state is PlayerState.CompletedState || state is PlayerState.ExitingState)

/** The ad an ad start is about, as a playback position in it. */
private fun AdEvent.AdStarted.adState(): AdState = AdPlaybackPosition.InAd(adIndex, adBreakIndex, ad, adBreak)
