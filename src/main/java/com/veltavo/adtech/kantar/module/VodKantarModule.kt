/*
 * Converts VOD player events into KantarEvent values and switches between ad and chapter tracking
 * as the playhead moves. state.isInAd records which side was last reported, so a tick emits
 * ChapterStarted or AdStarted only when that side changes, while explicit ChapterStarted and
 * AdStarted events always emit. Seeks only move state.position, and lifecycle events map to
 * ChapterEnded, PauseEvent and ResumeEvent. As in the live module, null results are filtered out,
 * consecutive duplicates are dropped and a SessionStart with this module as state source comes
 * first.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.core.models.positionInAd
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.ChapterEvents
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.LifecycleEvents
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayerState
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

internal class VodKantarModule(
    private val inputEvents: Observable<PlayerEvent>,
    val loadedMetadata: LoadedMetadata,
    override val adapter: KantarAdapter,
    private val config: KantarModuleConfig,
    private val attributeBuilder: KantarTrackerStrategy,
) : AbstractKantarModule(loadedMetadata, adapter) {
    fun stateUpdates(): Observable<KantarEvent> {
        return inputEvents
            .map {
                when {
                    it is PlayheadEvents.PlayheadTick -> {
                        // Binding the ad position to lvt lets each branch read its chapter or ad
                        // after the smart cast.
                        when (val lvt: AdPlaybackPosition = it.adPosition) {
                            is AdPlaybackPosition.InChapter -> {
                                val streamPosition = it.playhead.streamPosition
                                when {
                                    // Ticks at or before the chapter's start position are skipped,
                                    // so a tick exactly on that boundary does not count as
                                    // entering the chapter.
                                    streamPosition <= lvt.chapter.position -> null
                                    // When the last reported side is already the chapter nothing
                                    // is emitted; otherwise the move back from an ad is reported
                                    // with the content position and duration.
                                    state.isInAd == false ->
                                        null
                                    else -> {
                                        state.isInAd = false
                                        state.position = it.playhead.contentPositionFor(loadedMetadata.streamType)
                                        state.duration = durationFor(loadedMetadata)
                                        KantarEvent.ChapterStarted(attributeBuilder.chapterAttributes())
                                    }
                                }
                            }

                            is AdPlaybackPosition.InAd -> {
                                val streamPosition = it.playhead.streamPosition
                                // positionInAd gives the offset into the ad, and an offset of zero
                                // or less is skipped, so a tick at the very start of the ad emits
                                // nothing.
                                val adStartPosition = positionInAd(streamPosition, lvt.ad)
                                when {
                                    adStartPosition <= MediaPosition(0) -> null
                                    // This mirrors the chapter branch: only a change to the ad
                                    // side emits AdStarted, and the duration becomes the ad's own.
                                    state.isInAd != true -> {
                                        state.isInAd = true
                                        state.position = positionInAd(streamPosition, lvt.ad)
                                        state.duration = lvt.ad.duration
                                        KantarEvent.AdStarted(attributeBuilder.adAttributes(lvt.ad))
                                    }

                                    else -> null
                                }
                            }

                            else -> null
                        }
                    }

                    it is PlayheadEvents.PlayheadSeeked -> {
                        // Seeks into an ad store the offset within that ad, and all other seeks
                        // store the content position, in the same way ticks set the position for
                        // each side; isInAd and duration are left unchanged.
                        if (it.adPosition is AdPlaybackPosition.InAd) {
                            state.position = positionInAd(it.playhead.streamPosition, (it.adPosition as AdPlaybackPosition.InAd).ad)
                        } else {
                            state.position = it.playhead.contentPositionFor(loadedMetadata.streamType)
                        }
                        null
                    }

                    it is ChapterEvents.ChapterStarted -> {
                        // Unlike the live module, every ChapterStarted event emits, and clearing
                        // isInAd stops the next in-chapter tick from emitting a second one.
                        state.isInAd = false
                        state.position = it.streamInfo.playbackPosition.contentPositionFor(loadedMetadata.streamType)
                        state.duration = durationFor(loadedMetadata)
                        KantarEvent.ChapterStarted(attributeBuilder.chapterAttributes())
                    }

                    // Completion and exit both report ChapterEnded; among stopped states only
                    // PausedState reports a pause, and any other stopped state is dropped.
                    it is LifecycleEvents.Stopped && (it.state is PlayerState.CompletedState || it.state is PlayerState.ExitingState) -> {
                        KantarEvent.ChapterEnded
                    }

                    it is LifecycleEvents.Stopped && it.state is PlayerState.PausedState -> {
                        KantarEvent.PauseEvent
                    }

                    it is LifecycleEvents.Started -> {
                        KantarEvent.ResumeEvent
                    }

                    it is AdEvent.AdStarted -> {
                        // Setting isInAd here stops the next in-ad tick from emitting a second
                        // AdStarted.
                        state.isInAd = true

                        // The position restarts at zero and the duration becomes the ad's, so the
                        // state source reports progress through the ad while it plays.
                        state.position = MediaPosition(0)
                        state.duration = it.ad.duration
                        KantarEvent.AdStarted(attributeBuilder.adAttributes(it.ad))
                    }

                    it is AdEvent.AdEnded -> {
                        // AdEnded leaves isInAd set; the next in-chapter tick past the chapter
                        // start clears it and emits ChapterStarted.
                        KantarEvent.AdEnded
                    }

                    else -> null
                }.toFlaggedItem()
            }
            // events that produced no update are dropped here
            .ofType<FlaggedItem.Present<KantarEvent>>()
            .map { it.value }
            .distinctUntilChanged()
            .startWith(
                KantarEvent.SessionStart(
                    this,
                    config.settings.siteName,
                    config.appName,
                    config.settings.attributeBuilder,
                    config.playerName,
                    config.appVersion,
                ),
            )
    }
}
