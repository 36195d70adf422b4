package com.veltavo.adtech.comscore.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.filterPresent
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.comscore.domain.services.AdMetadataFactory
import com.veltavo.adtech.comscore.module.ComscoreOutputEvent.NotifyMediaChanged
import com.veltavo.adtech.comscore.module.ComscoreOutputEvent.PlaybackNotification
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.mediaPosition
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.core.modules.events.ChapterEvent
import com.veltavo.adtech.core.modules.events.PlaybackEvent
import com.veltavo.adtech.core.modules.events.PlaybackState
import com.veltavo.adtech.core.modules.events.PlayerEvent

import io.reactivex.Observable

/**
 * Maps player events to media-change notices; events that start no media become absent items and
 * are filtered out. Consecutive notices for the same media are collapsed, so repeated
 * ChapterStarted or a seek within one ad yields a single change.
 */
private fun Observable<PlayerEvent>.toMediaChanges(
    adMetadataFactory: AdMetadataFactory
): Observable<NotifyMediaChanged> =
    map { event ->
        when {
            event is ChapterEvent.ChapterStarted -> NotifyMediaChanged.SetContentMetadata
            event is PlaybackEvent.PlaybackStarted && event.playbackState is PlaybackState.Content ->
                NotifyMediaChanged.SetContentMetadata
            event is AdEvent.AdStarted ->
                NotifyMediaChanged.SetAdMetadata(adMetadataFactory.create(event.ad, event.adBreak), event)
            // A seek only counts as a new media start when it lands past the start of the chapter
            // or ad; landing exactly on the start is left to the following ChapterStarted or
            // AdStarted.
            event is PlaybackEvent.SeekCompleted -> when (val state = event.playbackState) {
                is PlaybackState.Content ->
                    if (event.position.streamPosition > state.chapter.startPosition) {
                        NotifyMediaChanged.SetContentMetadata
                    } else {
                        null
                    }
                is PlaybackState.Ad ->
                    if (event.position.streamPosition.mediaPosition(state.ad) > MediaPosition(0L)) {
                        // The change carries the state rather than an AdStarted event, so the ad
                        // is rebuilt from the seek's playback state.
                        NotifyMediaChanged.SetAdMetadata(adMetadataFactory.create(state.ad, state.adBreak), state)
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
): Observable<ComscoreOutputEvent> {
    // The stream ends after PlaybackCompleted and is shared so the windows, their closing filters
    // and the media changes all observe one subscription.
    val sharedEvents = inputEvents.takeUntil { it is PlaybackEvent.PlaybackCompleted }.share()
    // Shared because it both opens windows and is zipped with them; each window pairs with the
    // media change that opened it, in order.
    val mediaChanges = sharedEvents.toMediaChanges(adMetadataFactory).share()
    // One window of events per started media, closed by the event that ends that media
    return sharedEvents
        .window(mediaChanges) { startedMedia: NotifyMediaChanged ->
            sharedEvents.filter { isStartedMediaEvent(startedMedia, it) }
        }
        .zipWith(mediaChanges) { eventsPerMedia: Observable<PlayerEvent>, mediaChange: NotifyMediaChanged ->
            Observable.concat<ComscoreOutputEvent>(
                Observable.just(mediaChange),
                eventsPerMedia.selectMediaEvents(mediaChange, streamType),
                Observable.just(PlaybackNotification.NotifyEnd)
            )
        }
        .concatMap { it }
}

/**
 * Picks the closing condition for a window: content ends when an ad starts or playback stops; an
 * ad ends on its own end or on leaving it.
 */
private fun isStartedMediaEvent(startedMedia: NotifyMediaChanged, inputEvent: PlayerEvent): Boolean =
    when (startedMedia) {
        is NotifyMediaChanged.SetContentMetadata -> isMediaStartTrigger(inputEvent)
        is NotifyMediaChanged.SetAdMetadata -> isAdStopEvent(startedMedia, inputEvent)
    }

/**
 * PlaybackStarted or SeekCompleted only end content when they land in an ad, so seeking within
 * content keeps the same window.
 */
private fun isMediaStartTrigger(inputEvent: PlayerEvent): Boolean =
    when (inputEvent) {
        is AdBreakEvent.AdPodStarted,
        is PlaybackEvent.PlaybackStopped,
        is PlaybackEvent.PlaybackCompleted -> true
        is PlaybackEvent.PlaybackStarted -> inputEvent.playbackState is PlaybackState.Ad
        is PlaybackEvent.SeekCompleted -> inputEvent.playbackState is PlaybackState.Ad
        else -> false
    }

/**
 * Seeking to another position inside the same ad does not end it; landing in content or a
 * different ad does.
 */
private fun isAdStopEvent(startedAd: NotifyMediaChanged.SetAdMetadata, inputEvent: PlayerEvent): Boolean =
    when (inputEvent) {
        is AdEvent.AdEnded,
        is PlaybackEvent.PlaybackCompleted -> true
        is PlaybackEvent.SeekCompleted -> {
            val adState = inputEvent.playbackState
            adState is PlaybackState.Content ||
                adState is PlaybackState.Ad && !adState.isSameAd(startedAd)
        }
        else -> false
    }

/**
 * Ads are matched by break and position within the break, not by object identity.
 */
private fun AdState.isSameAd(other: AdState): Boolean =
    adBreakIndex == other.adBreakIndex && adIndex == other.adIndex

private fun Observable<PlayerEvent>.selectMediaEvents(
    mediaChanged: NotifyMediaChanged,
    streamType: StreamType
): Observable<PlaybackNotification> =
    when (mediaChanged) {
        is NotifyMediaChanged.SetContentMetadata -> selectContentEvents(streamType)
        is NotifyMediaChanged.SetAdMetadata -> selectAdEvents(mediaChanged, streamType)
    }

private fun Observable<PlayerEvent>.selectContentEvents(
    streamType: StreamType
): Observable<PlaybackNotification> =
    concatMapIterable<PlaybackNotification> { inputEvent ->
        when (inputEvent) {
            is ChapterEvent.ChapterStarted -> listOf(PlaybackNotification.NotifyPlay)
            is PlaybackEvent.BufferStarted -> listOf(PlaybackNotification.NotifyBufferStart)
            is PlaybackEvent.BufferEnded -> listOf(PlaybackNotification.NotifyBufferStop)
            is PlaybackEvent.SeekStarted -> listOf(PlaybackNotification.NotifySeekStart)
            is PlaybackEvent.Paused -> listOf(PlaybackNotification.PauseEvent)
            is PlaybackEvent.SeekCompleted -> if (inputEvent.playbackState is PlaybackState.Content) {
                // A seek landing at or before the chapter start reports the position but defers
                // NotifyPlay to ChapterStarted.
                val playback = inputEvent.playbackState as PlaybackState.Content
                val isBeforeContent = inputEvent.position.streamPosition <= playback.chapter.startPosition
                // Simulcast streams never report a start position; other streams report the
                // content position.
                val startFromBookmarkEvent: List<PlaybackNotification> = if (streamType == StreamType.SIMULCAST) {
                    emptyList()
                } else {
                    listOf(PlaybackNotification.StartFromPosition(inputEvent.position.contentPosition))
                }
                val startContentEvent: List<PlaybackNotification> = if (isBeforeContent) {
                    emptyList()
                } else {
                    listOf(PlaybackNotification.NotifyPlay)
                }
                // Start position always precedes NotifyPlay when both apply.
                startFromBookmarkEvent + startContentEvent
            } else {
                emptyList()
            }
            else -> emptyList()
        }
    }

private fun Observable<PlayerEvent>.selectAdEvents(
    startedAd: NotifyMediaChanged.SetAdMetadata,
    streamType: StreamType
): Observable<PlaybackNotification> =
    concatMapIterable<PlaybackNotification> { inputEvent ->
        when (inputEvent) {
            is AdEvent.AdStarted -> listOf(PlaybackNotification.NotifyPlay)
            is PlaybackEvent.BufferStarted -> listOf(PlaybackNotification.NotifyBufferStart)
            is PlaybackEvent.BufferEnded -> listOf(PlaybackNotification.NotifyBufferStop)
            is PlaybackEvent.SeekStarted -> listOf(PlaybackNotification.NotifySeekStart)
            is PlaybackEvent.Paused -> listOf(PlaybackNotification.PauseEvent)
            is PlaybackEvent.SeekCompleted -> if (inputEvent.playbackState is PlaybackState.Ad &&
                (inputEvent.playbackState as PlaybackState.Ad).isSameAd(startedAd)
            ) {
                // Only seeks inside the ad that opened this window produce notifications.
                val playback = inputEvent.playbackState as PlaybackState.Ad
                val startFromBookmarkEvent: List<PlaybackNotification> = if (streamType == StreamType.SIMULCAST) {
                    emptyList()
                } else {
                    listOf(
                        PlaybackNotification.StartFromPosition(
                            inputEvent.position.streamPosition.mediaPosition(playback.ad)
                        )
                    )
                }
                val startContentEvent: List<PlaybackNotification> =
                    if (inputEvent.position.streamPosition.mediaPosition(playback.ad) > MediaPosition(0L)) {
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
 * Two content changes are always equal; two ad changes are equal only for the same ad; content and
 * ad never are.
 */
private fun mediaChangedComparer(left: NotifyMediaChanged, right: NotifyMediaChanged): Boolean =
    when {
        left == NotifyMediaChanged.SetContentMetadata && right == NotifyMediaChanged.SetContentMetadata -> true
        left is NotifyMediaChanged.SetAdMetadata && right is NotifyMediaChanged.SetAdMetadata ->
            left.isSameAd(right)
        else -> false
    }
