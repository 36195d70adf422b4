/*
 * Connects player event streams to one ProgressReporter per content item. Each content metadata
 * event replaces the current reporter with one for the new id and stream mode. The new reporter is
 * fed by a timer that samples the latest playback progress. Every playback state event is then
 * forwarded to the current reporter. A lifecycle pause makes the reporter send one final position,
 * and destroy stops both the reporter and these listeners.
 */
package com.veltavo.progress

import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class ProgressReportingPlugin(
    private val progressReporterFactory: ProgressReporter.ProgressReporterFactory,
    private val eventConsumer: PlayerEventObservables,
    private val progressReportIntervalMs: Long
) :
    PlayerPlugin {
    private val tag = "ProgressReportingPlugin"
    override val pluginName: String = tag
    private val disposables = CompositeDisposable()
    private var reporter: ProgressReporter? = null

    init {
        disposables.addAll(
            eventConsumer.lifecycleEventObservable
                .subscribe {
                    when (it) {
                        is LifecycleEvent.OnPauseEvent -> {
                            reporter?.emitPlaybackStarted()
                        }
                        is LifecycleEvent.OnDestroyEvent -> {
                            // The current reporter's subscriptions and the plugin's own
                            // subscriptions are both cleared.
                            reporter?.clearSubscriptions()
                            // Clearing leaves the plugin deaf to later events, since these
                            // subscriptions are only made in init.
                            clearDisposables()
                        }
                        else -> {}
                    }
                },
            eventConsumer.playbackStateEventsObservable
                .subscribe {
                    when (it) {
                        is PlayerEvent.ContentMetadataEvent -> {
                            // Stops the old reporter before it is replaced, so its timer and
                            // pending reports end.
                            reporter?.clearSubscriptions()

                            val videoId = it.contentMetadata.id
                            val streamMode = it.contentMetadata.initialStreamMode
                            // The interval fires at once and then every progressReportIntervalMs,
                            // so with 60000 it fires at 0, 60000 and 120000 ms. Each tick waits
                            // for the next single progress value, and a newer tick drops a sample
                            // that is still waiting.
                            reporter = progressReporterFactory.create(videoId, streamMode,
                                Observable.interval(0, progressReportIntervalMs, TimeUnit.MILLISECONDS)
                                    .switchMap { eventConsumer.playbackProgressObservable.take(1) }
                                    .map { it.playheadData })
                            reporter?.startReporting()
                        }
                        else -> {}
                    }

                    // This runs after the reporter swap, so a metadata event reaches the new
                    // reporter rather than the old one.
                    reporter?.emitPlaybackState(it)
                })
    }

    private fun clearDisposables() {
        disposables.clear()
    }
}
