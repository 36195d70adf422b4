/*
 * Turns player, overlay, UI and system-volume streams into streams of AdEvent. Most paths map each
 * source item to a FlaggedItem, keep only the Present ones and then unwrap their value.
 * adRangeEvents shares the active-range stream, so the window boundaries and the zip pairing see
 * the same emissions. It cuts playback progress into one window per range, pairs each window with
 * its range and keeps linear ads. Each such pair goes through LinearAdEventsMapper, which emits
 * AdStarted, then quartile-driven events, then AdPaused when the window closes.
 */
package com.veltavo.adtech.sdk.openmeasurement.observables

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.flaggedItemOf
import com.veltavo.adtech.common.RxMapFunction
import com.veltavo.adtech.sdk.openmeasurement.models.AdEvent
import com.veltavo.adtech.sdk.playerservices.adBreakData
import com.veltavo.adtech.sdk.playerservices.linearAdData
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.events.UiEvent
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.ui.common.events.OverlaySource
import com.veltavo.player.ui.common.events.OverlaySourceEvent
import com.veltavo.player.ui.common.events.ScreenOrientationChangeEvent
import com.veltavo.player.utils.ApplicationInfoHelper
import com.ralranex.adtech.ad.ui.event.AdContainerEvent
import com.ralranex.adtech.ad.ui.event.AdUiEvent
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.rxkotlin.ofType
import kotlin.math.floor

/**
 * Returns an [Observable] containing [AdEvent]s for the linear ads of the active ranges.
 */
fun adRangeEvents(playerEvents: PlayerEventObservables): Observable<AdEvent> =
    playerEvents
        .activeRangeChangeObservable
        .share()
        .let { activeRangeChangeObservable ->
            playerEvents.playbackProgressObservable
                .window(activeRangeChangeObservable) { activeRangeChangeObservable }
                .zipWith(activeRangeChangeObservable) { windowedPlaybackProgress, active ->
                    Pair(windowedPlaybackProgress, active.range)
                }
                .filter { it.second is LinearAd }
                .ofType<Pair<Observable<PlaybackProgressEvent>, LinearAd>>()
                .concatMap(LinearAdEventsMapper)
        }

/**
 * Returns an [Observable] containing [AdEvent]s.
 */
fun overlayAdEvents(overlayEvents: OverlayEventsProvider): Observable<AdEvent> =
    overlayEvents
        .overlayEventsObservable
        .map(::overlayEventMapperFunc)
        .ofType(FlaggedItem.Present::class.java)
        .map(RxMapFunction(overlayValueExtractorFunc))

/**
 * Returns an [Observable] of [AdEvent]s that correspond to a state of the player.
 */
fun playbackStateAdEvents(playerEvents: PlayerEventObservables): Observable<out AdEvent> =
    playerEvents
        .playbackStateEventsObservable
        .map(playbackStateEventMapperFunc)
        .ofType(FlaggedItem.Present::class.java)
        .map(RxMapFunction(playbackStateValueExtractorFunc))

/**
 * Returns an [Observable] containing [AdEvent.FullScreenChange]s.
 */
fun uiAdEvents(playerEvents: PlayerEventObservables): Observable<AdEvent> =
    playerEvents
        .uiEventObservable
        .ofType(ScreenOrientationChangeEvent::class.java)
        .map(uiEventMapperFunc)

/**
 * Returns an [Observable] containing [AdEvent.AdCollapsed]s.
 */
fun controlAdEvents(uiEventObservable: Observable<UiEvent>): Observable<AdEvent.AdCollapsed> =
    uiEventObservable
        .map(controlEventMapperFunc)
        .ofType(FlaggedItem.Present::class.java)
        .map(RxMapFunction(controlValueExtractorFunc))

/**
 * Returns an [Observable] containing [AdEvent.AdDismissed]s.
 */
fun volumeAdEvents(systemVolumeChangeObserver: ApplicationInfoHelper): Observable<AdEvent> =
    systemVolumeChangeObserver.volumeChanges().map(volumeEventMapperFunc)

/**
 * An AdContainerEvent with a null frameRef gives Absent, and so does any other event type, so
 * neither reaches the output. A null listener list becomes an empty list.
 */
private fun overlayEventMapperFunc(
    event: SenderOverlayInfo,
): FlaggedItem<AdEvent> = flaggedItemOf(
    when (event) {
        is AdContainerEvent -> event.frameRef?.let { AdEvent.AdObstructingChange(it, event.listeners.orEmpty()) }
        is AdUiEvent -> AdEvent.AdSkipped
        else -> null
    }
)

/**
 * Unwraps the payload of items that passed the Present filter.
 */
private val overlayValueExtractorFunc: Function1<FlaggedItem.Present<*>, Any?> =
    { it.value }

/**
 * Five player event types each map to one fixed AdEvent. Every other PlayerEvent gives Absent and
 * is dropped by the filter that follows.
 */
private val playbackStateEventMapperFunc: Function1<PlayerEvent, FlaggedItem<AdEvent>> =
    { event ->
        flaggedItemOf(
            when (event) {
                is PlayerEvent.PlayerPausedEvent -> AdEvent.AdClicked
                is PlayerEvent.PlayerStoppedEvent -> AdEvent.AdExpanded
                is PlayerEvent.PlayerBufferingEvent -> AdEvent.AdUnmuted
                is PlayerEvent.PlayerIdleEvent -> AdEvent.AdBreakEnded
                is PlayerEvent.PlayerResumedEvent -> AdEvent.AdMuted
                else -> null
            }
        )
    }

private val playbackStateValueExtractorFunc: Function1<FlaggedItem.Present<*>, Any?> =
    { it.value }

/**
 * Every orientation event yields exactly one FullScreenChange, which carries true only when mode
 * equals 2 and false for any other mode.
 */
private val uiEventMapperFunc: Function1<ScreenOrientationChangeEvent, AdEvent> = {
    AdEvent.FullScreenChange(it.mode == 2)
}

/**
 * Emits AdCollapsed only for overlay source events whose source is a control action. All other UI events
 * become Absent.
 */
private val controlEventMapperFunc: Function1<UiEvent, FlaggedItem<AdEvent.AdCollapsed>> = {
    flaggedItemOf(if (it is OverlaySourceEvent && it.source is OverlaySource.Action) AdEvent.AdCollapsed else null)
}

/**
 * Gives the same result as the lambda extractors, written as a property reference.
 */
private val controlValueExtractorFunc: Function1<FlaggedItem.Present<*>, Any?> =
    FlaggedItem.Present<*>::value

/**
 * The volume level is ignored, so every emitted change, even a repeat of the same value, produces
 * one AdDismissed.
 */
private val volumeEventMapperFunc: Function1<Float, AdEvent> = {
    AdEvent.AdDismissed
}

/**
 * Builds the event stream for one linear ad from that ad's window of progress events. Because it
 * runs under concatMap, each ad's stream completes before the next ad's stream is subscribed.
 */
private object LinearAdEventsMapper : Function1<Pair<Observable<PlaybackProgressEvent>, LinearAd>, ObservableSource<out AdEvent>> {
    override fun invoke(
        playbackProgressLinearAdPair: Pair<Observable<PlaybackProgressEvent>, LinearAd>
    ): ObservableSource<out AdEvent> {
        val playbackProgress = playbackProgressLinearAdPair.first
        val ad = playbackProgressLinearAdPair.second

        // startWith subscribes to the zipped Single first, so AdStarted precedes every quartile
        // event. If either data Single fails, the error ends this stream and, through concatMap,
        // ends adRangeEvents as well. distinctUntilChanged makes many ticks inside one quartile
        // emit once. AdPaused is appended only when the window completes, which happens on the
        // next range change.
        return playbackProgress
            .map(AdProgressQuartileMapper(ad))
            .distinctUntilChanged()
            .map(QuartileToEventMapper)
            .ofType(FlaggedItem.Present::class.java)
            .map(RxMapFunction<_, AdEvent>(AdBreakValueExtractor))
            .startWith(
                Single.zip(
                    linearAdData(ad),
                    adBreakData(ad.parent as AdBreak),
                    AdSessionDataCombiner(ad)
                ).toObservable()
            )
            .concatWith(Observable.just(AdEvent.AdPaused))
    }

    /**
     * Takes the duration from the ad itself, the break type from the break data and the
     * verifications from the linear ad data.
     */
    private class AdSessionDataCombiner(private val ad: LinearAd) :
        Function2<LinearAdData, AdBreakData, AdEvent.AdStarted> {
        override fun invoke(linearAdData: LinearAdData, adBreakData: AdBreakData): AdEvent.AdStarted {
            return AdEvent.AdStarted(
                Duration(ad.duration),
                adBreakData.type,
                linearAdData.verifications
            )
        }
    }

    /**
     * Converts an absolute stream playhead into the index of the ad quarter it falls in.
     */
    private class AdProgressQuartileMapper(private val ad: LinearAd) :
        Function1<PlaybackProgressEvent, Int> {
        override fun invoke(playbackProgressEvent: PlaybackProgressEvent): Int {
            val currentAdPosition =
                playbackProgressEvent.playheadData.streamPlayheadMs - ad.startTime
            // Example: startTime 10000, duration 20000, playhead 15000 gives 5000 / 20000 * 4 =
            // 1.0, which is quartile 1. A playhead before startTime gives a negative index. A zero
            // duration makes the double division produce Infinity or NaN rather than throw.
            return floor(currentAdPosition.toDouble() / ad.duration.toDouble() * 4).toInt()
        }
    }

    /**
     * Only indices 1 to 3 produce events. Index 0, negative indices and indices of 4 or more,
     * including positions past the ad's end, give Absent.
     */
    private object QuartileToEventMapper : Function1<Int, FlaggedItem<AdEvent>> {
        override fun invoke(quartile: Int): FlaggedItem<AdEvent> {
            return flaggedItemOf(
                when (quartile) {
                    0 -> null
                    1 -> AdEvent.AdResumed
                    2 -> AdEvent.AdCompleted
                    3 -> AdEvent.AdBreakStarted
                    else -> null
                }
            )
        }
    }

    /**
     * Unwraps Present items for the typed map in invoke.
     */
    private object AdBreakValueExtractor : Function1<FlaggedItem.Present<*>, Any?> {
        override fun invoke(it: FlaggedItem.Present<*>): Any? = it.value
    }
}
