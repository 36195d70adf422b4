/*
 * Base for the controls' view models that subscribes to the player's event streams, moves every
 * emission to the main thread and turns it into calls of no-op hooks that subclasses override. Two
 * flags, isWaiting and isScrubbing, turn repeated events into hooks that fire once per span. User
 * interactions go the other way, through dispatchInteractionEvent to the optional
 * OverlayEventMapper. All subscriptions share one CompositeDisposable; each call of
 * subscribeToEvents adds a full new set, so calling it twice delivers every event twice.
 */
package com.veltavo.player.ui.overlay.playercontrols

import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.CastRemotePlayerEvent2
import com.veltavo.player.common.events.CastSessionStateEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.events.InteractionSource
import com.veltavo.player.ui.common.events.OverlayActionEvent
import com.veltavo.player.ui.common.events.OverlaySourceEvent
import com.veltavo.player.ui.common.events.ProhibitedPlaybackApisChangeEvent
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.overlay.playercontrols.events.PlayerControlsEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Base of the player controls' view models: turns the player's state and UI events into calls of
 * the hooks below, on the main thread (the hooks set LiveData values). Subclasses call
 * [subscribeToEvents] from init and override the hooks they need; [release] ends the subscriptions.
 *
 * The player's states reach the hooks as follows: buffering opens a waiting span
 * ([onPlaybackBuffering], then [onPlaybackPaused]) that the next playing, paused or ready (idle)
 * state closes ([onPlaybackStopped]); playhead updates and the playback progress give
 * [onPlayheadDataChanged], [onContentPlayheadChanged] and [onPlayheadTick]; playing
 * (PlayerStoppedEvent, the player's "started or resumed") gives [onPlaybackStarted] and
 * [onPlayingStateChanged] true, paused gives [onPlayingStateChanged] false. Scrub positions give
 * [onScrubStarted] once, then [onScrubbed]; the seek that commits the scrub gives [onScrubEnded].
 */
abstract class PlayerControlsPresenter(
    private val senderOverlayId: String,
    private val playerEvents: PlayerEventObservables,
    private val eventDispatcher: OverlayEventMapper? = null
) {
    /**
     * clear disposes the current subscriptions but keeps the container usable, so subscribing
     * again after release still works.
     */
    private val disposables = CompositeDisposable()
    /**
     * Read and written only on the main thread, since every observer below runs there.
     */
    private var isWaiting = false
    /**
     * True from the first scrub position until the next SeekStartEvent.
     */
    private var isScrubbing = false

    protected fun subscribeToEvents() {
        playerEvents.playbackStateEventsObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onPlayerEvent)
            .addTo(disposables)
        playerEvents.uiEventObservable
            .ofType(ProhibitedPlaybackApisChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onProhibitedApisChanged(it.prohibitedPlaybackApis) }
            .addTo(disposables)
        // Only InteractionSource origins such as KeyEventSource pass; Action and Close sources are
        // filtered out.
        playerEvents.uiEventObservable
            .ofType(OverlaySourceEvent::class.java)
            .map { it.source }
            .ofType(InteractionSource::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onInteractionSource)
            .addTo(disposables)
        // Progress ticks and PlayheadUpdateEvent both go through onPlayhead, so the playhead hooks
        // see both.
        playerEvents.playbackProgressObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onPlayhead(it.playheadData) }
            .addTo(disposables)
        // Delivers the timeline together with the content duration in one hook.
        playerEvents.timelineUpdateObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onTimelineChanged(it.timeline, it.contentDurationMs) }
            .addTo(disposables)
        playerEvents.activeRangeChangeObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onActiveRangeChanged)
            .addTo(disposables)
        playerEvents.scrubActionEventObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Scrubs at 10 s, 12 s and 15 s give onScrubStarted once and onScrubbed three
                // times.
                if (!isScrubbing) {
                    isScrubbing = true
                    onScrubStarted()
                }
                onScrubbed(it.scrubbedPosition)
            }
            .addTo(disposables)
        playerEvents.castSessionStateEventObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onCastSessionState)
            .addTo(disposables)
        // Only session-started events from the remote player stream reach a hook; other kinds are
        // dropped.
        playerEvents.castRemotePlayerEventObservable
            .ofType(CastRemotePlayerEvent2.CastSessionStartedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onCastDeviceConnected(it.deviceName, it.contentMetadata) }
            .addTo(disposables)
    }

    private fun onPlayerEvent(event: PlayerEvent) {
        when (event) {
            is PlayerEvent.ContentMetadataEvent -> onContentMetadataChanged(event.contentMetadata)
            is PlayerEvent.MediaLoadedEvent -> {
                // Metadata is delivered before the playable on load.
                onContentMetadataChanged(event.contentMetadata)
                onPlayableChanged(event.playable)
            }
            is PlayerEvent.PlayerBufferingEvent -> {
                // Runs on every buffering event, while onPlaybackPaused runs only on the first of
                // a run: buffering, buffering, playing gives Buffering, Paused, Buffering,
                // Stopped, Started, PlayingStateChanged(true).
                onPlaybackBuffering()
                if (!isWaiting) {
                    isWaiting = true
                    onPlaybackPaused()
                }
            }
            is PlayerEvent.PlayerStoppedEvent -> {
                // Closing the waiting span first makes onPlaybackStopped precede
                // onPlaybackStarted.
                endWaiting()
                onPlaybackStarted()
                onPlayingStateChanged(true)
            }
            is PlayerEvent.PlayerPausedEvent -> {
                endWaiting()
                onPlayingStateChanged(false)
            }
            is PlayerEvent.PlayerReadyEvent -> {
                // Unlike endWaiting, this calls onPlaybackStopped even when no waiting span was
                // open.
                isWaiting = false
                onPlaybackStopped()
            }
            is PlayerEvent.PlayerCompletedEvent -> {
                // Completion closes a waiting span but sends no playing-state change.
                endWaiting()
                onPlaybackEnded()
            }
            is PlayerEvent.SeekStartEvent -> if (isScrubbing) {
                isScrubbing = false
                onScrubEnded()
            }
            is PlayerEvent.PlayheadUpdateEvent -> onPlayhead(event.currentPlayheadData)
            else -> Unit
        }
    }

    private fun onPlayhead(playheadData: PlayheadData) {
        // The order is fixed: full playhead data, then the content position, then the tick.
        onPlayheadDataChanged(playheadData)
        onContentPlayheadChanged(playheadData.contentPlayheadMs)
        onPlayheadTick()
    }

    private fun endWaiting() {
        if (isWaiting) {
            isWaiting = false
            onPlaybackStopped()
        }
    }

    private fun onCastSessionState(event: CastSessionStateEvent) {
        when (event) {
            is CastSessionStateEvent.CastSessionStartingEvent -> onCastConnecting()
            is CastSessionStateEvent.CastSessionStartedStateEvent -> onCastStarted()
            is CastSessionStateEvent.CastSessionEndingEvent -> onCastSuspended()
            is CastSessionStateEvent.CastSessionEndedStateEvent -> onCastEnded()
        }
    }

    /**
     * Reports a user interaction with the controls to the overlay event dispatcher, which forwards
     * it to the player's analytics listeners.
     */
    protected fun dispatchInteractionEvent(event: PlayerControlsEvent, value: String = "") {
        // Does nothing when no mapper was given; value is empty unless the caller sets one.
        eventDispatcher?.mapEvent(OverlayActionEvent(senderOverlayId = senderOverlayId, action = event, value = value))
    }

    /**
     * Same as dispatchInteractionEvent with an empty value.
     */
    protected fun processEvent(event: PlayerControlsEvent) = dispatchInteractionEvent(event)

    // Hooks: each does nothing unless a subclass overrides it.
    open fun onContentMetadataChanged(contentMetadata: ContentMetadata) = Unit
    open fun onPlayableChanged(playable: Playable?) = Unit
    open fun onPlaybackBuffering() = Unit
    open fun onPlaybackPaused() = Unit
    open fun onPlaybackStopped() = Unit
    open fun onPlaybackStarted() = Unit
    open fun onPlaybackEnded() = Unit
    /**
     * Receives true after onPlaybackStarted and false on pause; completion and ready never call
     * it.
     */
    open fun onPlayingStateChanged(isPlaying: Boolean) = Unit
    open fun onPlayheadDataChanged(playheadData: PlayheadData) = Unit
    open fun onContentPlayheadChanged(contentPlayheadMs: Long) = Unit
    /**
     * Fires after the two data hooks on every playhead emission.
     */
    open fun onPlayheadTick() = Unit
    open fun onTimelineChanged(timeline: Timeline, contentDurationMs: Long) = Unit
    open fun onActiveRangeChanged(activeRangeChangeEvent: ActiveRangeChangeEvent) = Unit
    open fun onScrubStarted() = Unit
    open fun onScrubbed(scrubbedPosition: Long) = Unit
    open fun onScrubEnded() = Unit
    open fun onInteractionSource(source: InteractionSource) = Unit
    open fun onCastConnecting() = Unit
    open fun onCastStarted() = Unit
    open fun onCastSuspended() = Unit
    open fun onCastEnded() = Unit
    open fun onCastDeviceConnected(deviceName: String, contentMetadata: ContentMetadata?) = Unit
    open fun onProhibitedApisChanged(prohibitedPlaybackApis: Set<PlaybackApi>) = Unit

    open fun release() {
        // A subclass overriding release must call super, or its subscriptions keep running.
        disposables.clear()
    }
}
