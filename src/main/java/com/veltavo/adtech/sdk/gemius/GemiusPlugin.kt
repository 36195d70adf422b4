/*
 * Tracks playback for Gemius by building one session per played stream from the player's events
 * and passing those sessions to the session tracker until the player is destroyed. The init block
 * starts all of this in a private coroutine scope. A destroy event closes the channel that feeds
 * mergeStreams. Once that call returns, the coroutine cancels itself, and its completion handler
 * cancels the scope and stops the volume observer. Playheads come from a separate Rx pipeline that
 * starts at the first stream info event and is converted to a conflated flow.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.gemius.ActiveMaterial
import com.veltavo.adtech.gemius.GemiusSessionTracker
import com.veltavo.adtech.gemius.PlaybackSession
import com.veltavo.adtech.gemius.StreamStatus
import com.veltavo.adtech.sdk.playerservices.PlaybackExitState
import com.veltavo.adtech.sdk.playerservices.observePlayerStreams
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
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
    internal val schedulerProvider: SchedulerProvider = SchedulerProvider.create(),
) : PlayerPlugin {

    override val pluginName: String = "Gemius"

    /**
     * Owns the tracking coroutine, and the completion handler cancels it at tear-down.
     */
    private val scope: CoroutineScope = CoroutineScope(coroutineDispatcher)

    /**
     * Suspends until the first OnDestroyEvent arrives, observed on the provider's scheduler.
     */
    private suspend fun awaitDestroyEvent() {
        playerEvents.lifecycleEventObservable
            .observeOn(schedulerProvider.scheduler())
            .ofType(LifecycleEvent.OnDestroyEvent::class.java)
            .awaitFirst()
    }

    /**
     * Suspends for the next StreamInfoEvent and returns its playhead. It returns null if the
     * stream completes without one.
     */
    internal suspend fun awaitPlayheadPosition(): PlayheadData? {
        val event = playerEvents.playbackStateEventsObservable
            .ofType(PlayerEvent.StreamInfoEvent::class.java).take(1)
            .firstElement().awaitSingleOrNull()
        return event?.playhead
    }

    /** The playheads of the stream being played, from its first frame on. */
    internal val playheads: Flow<PlayheadData>
        get() = playbackFlow()

    /**
     * Each read of playheads builds a new pipeline. publish shares one upstream subscription
     * between the StreamInfoEvent trigger and PlaybackPlayheadMerger, so both see the same events.
     * Because of take(1), only the first stream info starts merging. Equal consecutive playheads
     * are then dropped, and the conflated buffer keeps only the newest playhead when the collector
     * lags.
     */
    private fun playbackFlow(
    ): Flow<PlayheadData> = playerEvents.playbackStateEventsObservable
        .observeOn(schedulerProvider.scheduler())
        .publish { sharedPlaybackStateObservable ->
            sharedPlaybackStateObservable
                .ofType(PlayerEvent.StreamInfoEvent::class.java)
                .take(1)
                .flatMap(PlaybackPlayheadMerger(sharedPlaybackStateObservable, this))
        }
        .distinctUntilChanged()
        .asFlow()
        .buffer(Channel.CONFLATED)

    init {
        Timber.d("Initialize Gemius Plugin")
        scope.launch {
            // One session per played stream, built by StreamSessionCoroutine from the stream's
            // resolution, exit, timeline and this plugin's playheads.
            val playbackSessions = playerEvents.observePlayerStreams(
                schedulerProvider.scheduler(),
                StreamSessionCoroutine(this, this@GemiusPlugin, systemVolumeChangeObserver, playerViewSizeProvider),
            ).shareIn(this, SharingStarted.Lazily)

            // mergeStreams receives sessions only while the channel is open, so it returns after
            // the destroy event.
            gemiusInteractor.mergeStreams(
                channelFlow {
                    // Kept as a Job so the destroy watcher can cancel it.
                    val forwarding = launch {
                        playbackSessions.collect { session ->
                            try {
                                // Throws once close() has run. The exception is swallowed so a
                                // late session is dropped instead of failing the flow.
                                send(session)
                            } catch (e: ClosedSendChannelException) {
                                // the channel was closed by the destroy event
                            }
                        }
                    }
                    // stop forwarding sessions once the player is destroyed
                    launch {
                        // Nothing below runs until the player is destroyed.
                        awaitDestroyEvent()
                        // Closing the channel ends the forwarding of sessions; the forwarding is
                        // cancelled too, so this flow ends and the plugin tears down.
                        close()
                        // channelFlow completes only after its child coroutines finish. Without
                        // this cancel, the endless collect would keep the flow, and mergeStreams,
                        // alive.
                        forwarding.cancel()
                    }
                }
            )
            // Tracking is over: the shared sessions and each session's state flows, which run in
            // this coroutine, end with it.
            cancel()
        }.invokeOnCompletion {
            // Runs on normal completion, failure or cancellation alike.
            Timber.d("Tear-down Gemius Plugin")
            // Cancels any other coroutine still in the scope.
            scope.cancel()
            systemVolumeChangeObserver.stop()
        }
    }
}
