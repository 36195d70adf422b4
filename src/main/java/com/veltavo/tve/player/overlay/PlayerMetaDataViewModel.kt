/*
 * Feeds the metadata overlay: title and subtitle pass through from the repository, while player
 * events drive visibility and the orientation mode. The constructor subscribes to the UI event
 * stream and the playback state stream, holding both in one composite disposable until
 * disposeSubscriptions. Showing the overlay is requested through the player callbacks.
 * overlayShown records whether the player granted the request, which stops repeat requests.
 * Orientation changes go to playbackState, which the overlay watches to rebuild its view.
 */
package com.veltavo.tve.player.overlay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.events.OverlayVisibilityChangeEvent
import com.veltavo.player.ui.common.events.ProhibitedPlaybackApisChangeEvent
import com.veltavo.player.ui.common.events.ScreenOrientationChangeEvent
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import timber.log.Timber

class PlayerMetaDataViewModel(
    private val id: String,
    private val eventConsumer: PlayerEventObservables,
    private val playerOverlayCallbacks: PlaybackCallbacks,
    metaDataRepository: MetaDataRepository
) : MetaDataSource, KoinComponent {
    private val disposables = CompositeDisposable()
    /**
     * True only after a show request returned data; hideOverlay clears it.
     */
    private var overlayShown = false
    override val title: LiveData<String?> = metaDataRepository.title
    override val subtitle: LiveData<String?> = metaDataRepository.subtitle
    /**
     * Starts true, and is set false while the prohibited APIs include METADATA.
     */
    override val visible: MutableLiveData<Boolean?> = MutableLiveData(true)
    /**
     * Holds the latest orientation mode and has no value until the first orientation event.
     */
    val playbackState = MutableLiveData<Int>()

    init {
        subscribeToEvents()
    }

    private object ThrowableLogger : Function1<Throwable, Unit> {
        override fun invoke(e: Throwable) {
            Timber.e(e)
        }
    }

    /**
     * Follows only the controls overlay: for example, controls shown calls showOverlay and
     * controls hidden calls hideOverlay.
     */
    private fun handleControlsEvent(playerUIEvent: OverlayVisibilityChangeEvent) {
        if (playerUIEvent.overlayId != "player_controls") {
            return
        }

        if (playerUIEvent.visible) {
            showOverlay()
        } else {
            hideOverlay()
        }
    }

    private fun handleMetaDataEvent(playerUIEvent: ProhibitedPlaybackApisChangeEvent) {
        visible.value = !playerUIEvent.prohibitedPlaybackApis.contains(PlaybackApi.METADATA)
    }

    fun hideOverlay() {
        overlayShown = false
        playerOverlayCallbacks.requestOverlayVisibility(
            overlayId = id,
            visible = false
        )
    }

    fun subscribeToEvents() {
        eventConsumer.uiEventObservable
            .subscribe(
                { playerUIEvent ->
                    when (playerUIEvent) {
                        is OverlayVisibilityChangeEvent -> {
                            handleControlsEvent(playerUIEvent)
                        }
                        is ScreenOrientationChangeEvent -> {
                            // Setting a LiveData value must happen on the main thread, so these
                            // events must be delivered there.
                            playbackState.value = playerUIEvent.mode

                            if (playerUIEvent.mode == 2 && overlayShown) {
                                showOverlay()
                            }
                        }
                        is ProhibitedPlaybackApisChangeEvent -> {
                            handleMetaDataEvent(playerUIEvent)
                        }
                    }
                },
                ThrowableLogger
            ).addTo(disposables)

        // Requests the overlay each time playback info resolution ends; other playback events are
        // ignored.
        eventConsumer.playbackStateEventsObservable
            .subscribe { it ->
                if (it is PlayerEvent.PlaybackInfoResolutionEndEvent) {
                    showOverlay()
                }
            }.addTo(disposables)
    }

    fun disposeSubscriptions() {
        // A disposed CompositeDisposable stays disposed, so subscribing again on this view model
        // would deliver no events.
        disposables.dispose()
    }

    fun showOverlay() {
        if (overlayShown) return

        // The request counts as granted only if the result is OverlayVisibilityResultWithData; any
        // other result leaves the flag false, so a later event can ask again.
        overlayShown = playerOverlayCallbacks.requestOverlayVisibility(
            overlayId = id,
            visible = true
        ) is OverlayVisibilityResult.OverlayVisibilityResultWithData
    }
}
