package com.veltavo.player.ui.overlay.playercontrols

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.events.ProhibitedPlaybackApisChangeEvent
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Base of the player controls' view models: turns the player's state and UI events into calls of
 * the hooks below, on the main thread (the hooks set LiveData values). Subclasses call
 * [subscribeToEvents] from init and override the hooks they need; [release] ends the subscriptions.
 */
abstract class PlayerControlsPresenter(
    protected val id: String,
    private val playerEvents: PlayerEventObservables,
    protected val overlayEventDispatcher: OverlayEventMapper? = null
) {
    private val disposables = CompositeDisposable()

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
    }

    private fun onPlayerEvent(event: PlayerEvent) {
        when (event) {
            is PlayerEvent.ContentMetadataEvent -> onContentMetadataChanged(event.contentMetadata)
            is PlayerEvent.MediaLoadedEvent -> {
                onContentMetadataChanged(event.contentMetadata)
                onPlayableChanged(event.playable)
            }
            is PlayerEvent.PlayerBufferingEvent -> onPlaybackBuffering()
            is PlayerEvent.PlayerPausedEvent -> onPlaybackPaused()
            is PlayerEvent.PlayerStoppedEvent -> onPlaybackStopped()
            is PlayerEvent.PlayerCompletedEvent -> onPlaybackEnded()
            is PlayerEvent.PlayheadUpdateEvent -> onPlayheadDataChanged(event.currentPlayheadData)
            else -> Unit
        }
    }

    // Hooks: each does nothing unless a subclass overrides it.
    open fun onContentMetadataChanged(contentMetadata: ContentMetadata) = Unit
    open fun onPlayableChanged(playable: Playable?) = Unit
    open fun onPlaybackBuffering() = Unit
    open fun onPlaybackPaused() = Unit
    open fun onPlaybackStopped() = Unit
    open fun onPlaybackEnded() = Unit
    open fun onPlayheadDataChanged(playheadData: PlayheadData) = Unit
    open fun onProhibitedApisChanged(prohibitedPlaybackApis: Set<PlaybackApi>) = Unit

    open fun release() {
        disposables.clear()
    }
}
