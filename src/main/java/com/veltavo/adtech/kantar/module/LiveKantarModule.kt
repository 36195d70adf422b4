/*
 * Turns the player events of a live session into a stream of KantarEvent values that begins with a
 * SessionStart carrying this module as its state source. The first playhead tick or ChapterStarted
 * event emits ChapterStarted, and the state.isStarted latch silences all later ones. Seeks inside
 * a chapter only move state.position. Pause and resume come from lifecycle events, and every other
 * event maps to null and is filtered out. Consecutive equal events, such as two PauseEvents in a
 * row, collapse into one because of distinctUntilChanged.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.ChapterEvents
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.LifecycleEvents
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayerState
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

internal class LiveKantarModule(
    private val inputEvents: Observable<PlayerEvent>,
    val loadedMetadata: LoadedMetadata,
    override val adapter: KantarAdapter,
    private val config: KantarModuleConfig,
    private val attributeBuilder: KantarTrackerStrategy,
) : AbstractKantarModule(loadedMetadata, adapter) {
    /**
     * The map updates state as a side effect, so the getters inherited from AbstractKantarModule
     * reflect the latest event handled here.
     */
    fun stateUpdates(): Observable<KantarEvent> {
        return inputEvents
            .map {
                when {
                    it is PlayheadEvents.PlayheadTick -> {
                        when {
                            // Whichever comes first, a tick or a ChapterStarted, sets the flag and
                            // emits; after that both branches return null.
                            !state.isStarted -> {
                                state.isStarted = true

                                // For a non-VOD stream type this is the playhead timestamp in
                                // milliseconds, which replaces the clock time set at construction.
                                state.position = it.playhead.contentPositionFor(loadedMetadata.streamType)
                                // durationFor yields zero for SIMULCAST and STARTOVER, so live
                                // state keeps a zero duration.
                                state.duration = durationFor(loadedMetadata)
                                KantarEvent.ChapterStarted(attributeBuilder.chapterAttributes())
                            }

                            else -> {
                                null
                            }
                        }
                    }

                    it is PlayheadEvents.PlayheadSeeked -> {
                        val meta = it.adPosition
                        when {
                            // Only seeks that land in a chapter update the position; seeks into an
                            // ad or anywhere else leave state unchanged and emit nothing.
                            meta is AdPlaybackPosition.InChapter -> {
                                state.position = it.playhead.contentPositionFor(loadedMetadata.streamType)
                                null
                            }

                            else -> {
                                null
                            }
                        }
                    }

                    it is ChapterEvents.ChapterStarted -> {
                        when {
                            !state.isStarted -> {
                                state.isStarted = true

                                state.position = it.streamInfo.playbackPosition.contentPositionFor(loadedMetadata.streamType)
                                state.duration = durationFor(loadedMetadata)
                                KantarEvent.ChapterStarted(attributeBuilder.chapterAttributes())
                            }

                            else -> {
                                null
                            }
                        }
                    }

                    // Only a stop into PausedState counts as a pause; other stops, such as
                    // completion, produce nothing in live mode.
                    it is LifecycleEvents.Stopped && it.state is PlayerState.PausedState -> {
                        KantarEvent.PauseEvent
                    }

                    it is LifecycleEvents.Started -> {
                        KantarEvent.ResumeEvent
                    }

                    else -> {
                        null
                    }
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
