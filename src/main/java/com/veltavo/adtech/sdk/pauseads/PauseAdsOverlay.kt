/*
 * Connects a pause-ad overlay to the player. The view model sends ad bitmaps to the view.
 * Meanwhile the interactor observes player events, session state and the device type. Both
 * pipelines run in one coroutine scope, and release cancels that scope, which stops both.
 */
package com.veltavo.adtech.sdk.pauseads

import android.content.Context
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.pauseads.PauseAdsFactory
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdsInteractor
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.Features.PauseAds.Mode
import com.veltavo.adtech.sdk.pauseads.playerservices.PauseAdsPlayerStates
import com.veltavo.adtech.sdk.pauseads.view.PauseAdsView
import com.veltavo.adtech.sdk.pauseads.viewmodel.PauseAdsViewModel
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayPolicy
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.ralranex.gmss.DynamicAdFetcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Default arguments are evaluated in order, so viewModel is built before pauseAdInteractor, which
 * reads viewModel.adsManager. If a caller passes its own viewModel and keeps the default
 * interactor, the interactor is bound to that passed viewModel.
 */
internal class PauseAdsOverlay(
    overlayConfig: PauseAdsOverlayConfig,
    context: Context,
    playerEvents: PlayerEventObservables,
    playerOverlayCallbacks: PlaybackCallbacks,
    dynamicAdFetcher: DynamicAdFetcher?,
    pauseAdIdleDelay: Long,
    debounceDelay: Long,
    mode: Mode,
    eventStreamsCallbacks: EventVisitor?,
    apiFactory: NetworkClient,
    pauseAdsView: PauseAdsView = PauseAdsView.create(context),
    sessionStateFlow: Flow<SessionMetadata>,
    deviceType: Platform,
    viewModel: PauseAdsViewModel = PauseAdsViewModel(
        overlayConfig.id,
        playerOverlayCallbacks,
    ),
    pauseAdInteractor: PauseAdsInteractor = PauseAdsFactory.createInteractor(
        playerUIAdapter = viewModel.adsManager,
        appContext = context,
        apiFactory = apiFactory,
        dynamicAdFetcher = dynamicAdFetcher,
        pauseAdIdleDelay = pauseAdIdleDelay,
        debounceDelay = debounceDelay,
        mode = mode.toPauseAdMode(dynamicAdFetcher),
        eventStreamsCallbacks = eventStreamsCallbacks,
    ),
    defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : Overlay {
    override val id: String = overlayConfig.id
    private val policy: OverlayPolicy = overlayConfig.policy
    /**
     * The config's zOrderIndex is exposed as the overlay priority.
     */
    override val priority: Int = overlayConfig.zOrderIndex

    override val view: PauseAdsView = pauseAdsView
    /**
     * Uses the main dispatcher by default, so bitmap collection updates the view on the UI thread.
     */
    private val scope = CoroutineScope(mainDispatcher)

    init {
        // Shows the latest ad bitmap, or clears the view when there is none
        scope.launch {
            viewModel.bitmap.collect { bitmap ->
                if (bitmap != null) {
                    view.setBitmap(bitmap)
                } else {
                    view.clearBitmap()
                }
            }
        }

        // Event observation runs on the default dispatcher. The launched coroutine's own scope is
        // passed as overlayScope, so work started under it ends when this scope is cancelled.
        scope.launch(defaultDispatcher) {
            pauseAdInteractor.observePauseAdEvents(
                PauseAdsPlayerStates(
                    playerEvents = playerEvents,
                    overlayScope = this,
                    sessionStateFlow = sessionStateFlow,
                    deviceType = deviceType,
                ),
            )
        }
    }

    /**
     * Returns the policy fixed from the config at construction.
     */
    override val playbackState: OverlayPolicy get() = policy
    override fun release() {
        // Stops both launched coroutines, and a cancelled scope starts no further work.
        scope.cancel()
    }
}
