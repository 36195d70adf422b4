/*
 * Publishes the current playhead as a PlaybackProgressEvent on the event bus every 250 ms while
 * the latest playback state calls for it. It registers as a lifecycle observer when built and
 * subscribes to playback-state events in onStart. Each state event resets three flags and restarts
 * the timer, and every tick checks those flags on the injected scheduler.
 */
package com.veltavo.player.events.timeline

import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.events.EventBus
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

internal class PlayheadTimelineEmitter(
    private val eventBus: EventBus,
    private val exoPlayerWrapper: ExoPlayerWrapper,
    private val lifecycleObserversManager: LifecycleObserversManager,
    private val playheadDataProvider: CommonScopeHelper,
    private val scheduler: Scheduler
) : PlayerLifecycleObserver {
    /**
     *  Indicates if the last playback state is a playing or stream info event
     */
    private var active = false

    /**
     * Indicates if a playhead update event was just received
     */
    private var seeking = false

    /**
     * Indicates if the player state implies a transition from playing to a handled error
     */
    private var playingState = false

    override val compositeDisposable = CompositeDisposable()
    private var timerDisposable: Disposable? = null

    /**
     * Stores last playback event for management and comparison purposes
     */
    private var lastPlaybackState: PlayerEvent? = null

    init {
        lifecycleObserversManager.addObserver(this)
    }

    override fun onStart(lifecycleEvent: LifecycleEvent.OnStartEvent) = with(compositeDisposable) {
        subscribeToPlaybackState()
    }

    override fun onStop(lifecycleEvent: LifecycleEvent.OnStopEvent) {
        with(compositeDisposable) {
            timerDisposable?.let { add(it) }
        }
    }

    /**
     * Publishes a [PlaybackProgressEvent] with the current playhead to the event bus.
     */
    private fun publishPlayhead() {
        val playheadEvent = PlaybackProgressEvent(playheadDataProvider.fetchPlayheadData())
        eventBus.publish(playheadEvent)
    }

    private fun isPlayingEvent(playbackStateEvent: PlayerEvent): Boolean {
        // True only for an ErrorEvent marked handled; any other event, including an unhandled
        // error, gives false.
        return (playbackStateEvent is PlayerEvent.ErrorEvent && playbackStateEvent.isHandled)
    }

    /**
     * Reads lastPlaybackState before the map step updates it, so the handled error must directly
     * follow a PlayerStoppedEvent or a chain of such handled errors.
     */
    private fun isPlayingTransition(playbackStateEvent: PlayerEvent): Boolean {
        return isPlayingEvent(playbackStateEvent) && lastPlaybackState is PlayerEvent.PlayerStoppedEvent
    }

    private fun subscribeToPlaybackState() = with(eventBus) {
        val disposable = playbackStateEventsObservable.observeOn(scheduler)
            .map { playbackStateEvent ->
                active = (playbackStateEvent is PlayerEvent.PlayerStoppedEvent || playbackStateEvent is PlayerEvent.StreamInfoEvent)
                playingState = isPlayingTransition(playbackStateEvent)
                // Keeping lastPlaybackState fixed during a transition lets repeated handled errors
                // match. For example, Stopped, then a handled error, then another handled error
                // all give playingState true, because the stored state stays PlayerStoppedEvent.
                if(!playingState) {
                    lastPlaybackState = playbackStateEvent
                }
                seeking = playbackStateEvent is PlayerEvent.PlayheadUpdateEvent
            }.switchMap {
                // Each new state event cancels the previous interval. The first tick fires at 0
                // ms, so a qualifying state publishes at once and then every 250 ms.
                Observable.interval(0, 250L, TimeUnit.MILLISECONDS, scheduler)
            }.subscribe {
                // seeking is cleared on the first tick, so a PlayheadUpdateEvent on its own yields
                // one publish. active or playingState keep publishing until the next state event.
                if(active || playingState || seeking) {
                    seeking = false
                    publishPlayhead()
                }
            }
        // addTo registers the subscription with the composite for disposal and returns it, keeping
        // a handle in timerDisposable.
        timerDisposable = disposable.addTo(compositeDisposable)
    }
}
