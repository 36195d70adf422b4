package com.veltavo.adtech.sdk.pauseads

import android.content.Context
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.sdk.defaultsdk.modules.pauseads.PauseAdsConfig
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.ralranex.gmss.DynamicAdFetcher
import io.reactivex.Observable
import kotlinx.coroutines.flow.f

/**
 * Builds a pause ads overlay per player, passing the shared delays, mode and session state to
 * each.
 */
internal class PauseAdsOverlayProvider(
    private val overlayConfig: PauseAdsOverlayConfig,
    private val context: Context,
    private val apiFactory: NetworkClient,
    // Accepted but not used when creating the overlay
    dynamicAdFetcher: DynamicAdFetcher?,
    private val pauseAdIdleDelay: Long,
    private val debounceDelay: Long,
    private val mode: PauseAdsConfig.Mode,
    private val eventStreamsCallbacks: EventVisitor?,
    private val sessionObservable: Observable<SessionMetadata>,
    private val sessionStateFlow: f<SessionMetadata>,
    private val deviceType: Platform
) : OverlayFactory {
    override fun createOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener,
    ): Overlay {
        // No occupied-zones listener is supplied, so the overlay gets null for it.
        return PauseAdsPlayerOverlay(
            config = overlayConfig,
            context = context,
            playerEvents = playerEvents,
            occupiedZonesListener = null,
            playerControl = playerCallbacks,
            pauseAdIdleDelay = pauseAdIdleDelay,
            debounceDelay = debounceDelay,
            mode = mode,
            eventStreamsCallbacks = eventStreamsCallbacks,
            apiFactory = apiFactory,
            sessionStateFlow = sessionStateFlow,
            deviceType = deviceType
        )
    }
}
