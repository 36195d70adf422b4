/*
 * Drives the partner logo overlay. The logo URL, the partner name and their visibility come from
 * an injected PartnerLogoHandler, while player UI events decide when the overlay is shown. When
 * the player metadata overlay appears or disappears, it asks the playback callbacks to show or
 * hide this overlay, and changes to the prohibited playback APIs toggle metadata visibility.
 */
package com.veltavo.tve.player.overlay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.events.OverlayVisibilityChangeEvent
import com.veltavo.player.ui.common.events.ProhibitedPlaybackApisChangeEvent
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.tve.presentation.PartnerLogoHandler
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PartnerLogoOverlayViewModel(
    private val id: String,
    private val eventConsumer: PlayerEventObservables,
    private val playerOverlayCallbacks: PlaybackCallbacks
) : PartnerViewModel, KoinComponent {

    private val disposables = CompositeDisposable()
    /**
     * Koin resolves this on first access, which happens during construction because the next two
     * fields read it.
     */
    private val viewModel: PartnerLogoHandler by inject()
    private val visibleData = viewModel.logoVisibility()
    private val titleVisibleData: LiveData<Boolean> = viewModel.logoTextVisibility()
    private val metadataVisibleState = MutableLiveData(false)
    private var isShown = false

    override fun logoUrl(): String? = viewModel.logoUrl()

    override fun logoVisibility(): LiveData<Boolean> {
        return visibleData
    }

    override fun title(): String? = viewModel.partnerName()

    override fun titleVisibility(): LiveData<Boolean> {
        return titleVisibleData
    }

    override fun metadataVisibility(): MutableLiveData<Boolean> {
        return metadataVisibleState
    }

    /**
     * Runs after the fields above are initialised, so disposables exists for addTo. The
     * subscription lives until dispose is called.
     */
    init {
        eventConsumer.uiEventObservable.subscribe { uiEvent ->
            when (uiEvent) {
                is OverlayVisibilityChangeEvent -> handlePlayerMetadataEvent(uiEvent)
                is ProhibitedPlaybackApisChangeEvent -> updateVisibility(uiEvent)
                else -> {}
            }
        }.addTo(disposables)
    }

    fun handlePlayerMetadataEvent(playerUIEvent: OverlayVisibilityChangeEvent) {
        // Events about other overlays are ignored.
        if (playerUIEvent.overlayId == "player_metadata") {
            if (playerUIEvent.visible) {
                showOverlay()
            } else {
                hideOverlay()
            }
        }
    }

    fun updateVisibility(playerUIEvent: ProhibitedPlaybackApisChangeEvent) {
        // Metadata is visible unless METADATA is listed; for example, an empty prohibited set
        // gives true.
        val isVisible = PlaybackApi.METADATA !in playerUIEvent.prohibitedPlaybackApis
        metadataVisibility().value = isVisible
    }

    fun hideOverlay() {
        // Cleared before the request, so a later showOverlay asks again.
        isShown = false
        playerOverlayCallbacks.requestOverlayVisibility(id, false)
    }

    fun dispose() {
        disposables.dispose()
    }

    fun showOverlay() {
        // Skips repeat requests while the overlay is already shown.
        if (isShown) return
        val result = playerOverlayCallbacks.requestOverlayVisibility(id, true)
        // Counts as shown only when the result carries data. Any other result leaves isShown
        // false, so the next show event retries.
        isShown = (result as? OverlayVisibilityResult.OverlayVisibilityResultWithData) != null
    }
}
