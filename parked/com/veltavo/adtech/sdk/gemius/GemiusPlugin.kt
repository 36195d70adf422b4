package com.veltavo.adtech.sdk.gemius

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.SchedulerProvider2 as SchedulerProvider
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.gemius.ActiveMaterial
import com.veltavo.adtech.gemius.GemiusSessionTracker
import com.veltavo.adtech.gemius.PlaybackSession
import com.veltavo.adtech.gemius.StreamStatus
import com.veltavo.adtech.sdk.playerservices.PlaybackExitState
import com.veltavo.adtech.sdk.playerservices.playbackMaterialFlow
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.PlayheadAwareEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.utils.ApplicationInfoHelper

import io.reactivex.rxkotlin.Observables

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.rx2.awaitSingleOrNull

import timber.log.Timber

class GemiusPlugin(
    val playerEvents: PlayerEventObservables,
    systemVolumeChangeObserver: ApplicationInfoHelper,
    playerViewSizeProvider: ScreenSizeProvider,
    gemiusInteractor: GemiusSessionTracker,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.a(),
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.create(),
) : PlayerPlugin {

    override val pluginName: String = "Gemius"

    /**
     * Owns every coroutine the plugin starts. Cancelling it in teardown stops the shared session
     * flow and its async children.
     */
    private val scope: CoroutineScope = CoroutineScope(coroutineDispatcher)

    private suspend fun awaitDestroyEvent() {
        // Completes on the first OnDestroyEvent, observed on the plugin's scheduler.
        playerEvents.lifecycleEventObservable
            .observeOn(schedulerProvider.scheduler())
            .ofType(LifecycleEvent.OnDestroyEvent::class.java)
            .awaitFirst()
    }

    private suspend fun awaitPlayheadPosition(): PlayheadData? {
        // Returns null if the observable completes before any StreamInfoEvent arrives. The initial
        // playhead is therefore optional.
        val event = playerEvents.playbackStateEventsObservable
            .ofType(PlayerEvent.StreamInfoEvent::class.java).take(1)
            .firstElement().awaitSingleOrNull()
        return event?.playhead
    }

    private fun playbackFlow(
    ): Flow<PlayheadData> = playerEvents.playbackStateEventsObservable
        .observeOn(schedulerProvider.scheduler())
        .publish { sharedPlaybackStateObservable ->
            sharedPlaybackStateObservable
                .ofType(PlayerEvent.StreamInfoEvent::class.java)
                .take(1)
                .flatMap {
                    sharedPlaybackStateObservable
                        .ofType(PlayheadAwareEvent::class.java)
                        .map { it.playhead }
                }
        }
        .distinctUntilChanged()
        .asFlow()
        .buffer(Channel.CONFLATED)

    init {
        Timber.d("Initialize Gemius Plugin")
        scope.launch {
            val playbackSessions = playbackMaterialFlow(
                playerEvents,
                schedulerProvider.scheduler(),
            ) { playback ->
                PlaybackSession(
                    activeMaterial = playback.timelineRanges.transformLatest { range ->
                        if (range is LinearAd) {
                            emit(
                                ActiveMaterial.AdMaterial(
                                    mediaPosition = MediaPosition(range.startTime),
                                    duration = Duration(range.duration),
                                )
                            )
                        } else if (range is Chapter) {
                            emit(ActiveMaterial.ContentMaterial)
                        }
                    },
                    streamStatus = async {
                        when (val exitState = playback.exitState.await()) {
                            is PlaybackExitState.CompletedExitState -> StreamStatus.ClosedState
                            is PlaybackExitState.SwitchedToNextStreamExitState -> StreamStatus.SwitchedStreamState
                            is PlaybackExitState.ExitedWithErrorState -> {
                                // An exit with an attached error event maps to UnloadedState. An
                                // error exit without one maps to ExitedState.
                                if (exitState.errorEvent != null) {
                                    StreamStatus.UnloadedState
                                } else {
                                    StreamStatus.ExitedState
                                }
                            }
                        }
                    },
                    initialPlayhead = async { awaitPlayheadPosition() },
                    playheads = playbackFlow(),
                    volumePercent = Observables.combineLatest(
                        systemVolumeChangeObserver.volume,
                        systemVolumeChangeObserver.muted,
                    ) { volume: Float, muted: Boolean ->
                        if (!muted) (volume * 100).roundToInt() else 0
                    },
                    screenSizeProvider = playerViewSizeProvider,
                )
            }.shareIn(this, SharingStarted.c())

            // Sessions reach the tracker only through this channel, so the tracker stops receiving
            // them once the player is destroyed.
            gemiusInteractor.trackSessions(
                channelFlow {
                    // stop forwarding sessions once the player is destroyed
                    launch {
                        awaitDestroyEvent()
                        // Closing the channel ends the forwarding of sessions. Any session
                        // arriving after destroy then fails in send.
                        close()
                    }
                    playbackSessions.collect { session ->
                        try {
                            // After close, send throws ClosedSendChannelException. It is swallowed
                            // so that a destroy racing with a new session does not fail the
                            // tracking coroutine.
                            send(session)
                        } catch (e: ClosedSendChannelException) {
                            // the channel was closed by the destroy event
                        }
                    }
                }
            )
        }.invokeOnCompletion {
            // Runs whether the tracking job finishes normally, fails or is cancelled. The scope is
            // cancelled and the volume observer released exactly once, here.
            Timber.d("Tear-down Gemius Plugin")
            scope.cancel()
            systemVolumeChangeObserver.release()
        }
    }
}
