/*
 * Builds pause-ads overlays on demand. The overlay framework calls createOverlay with one player's
 * event streams and callbacks. Each call returns a new PauseAdsOverlay that combines them with the
 * settings fixed when this factory was constructed. Nothing is cached, so every overlay shares the
 * same context, network client, fetcher and session flow, but holds its own player wiring.
 */
package com.veltavo.adtech.sdk.pauseads

import android.content.Context
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.Features.PauseAds.Mode
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.ralranex.gmss.DynamicAdFetcher
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow

internal class PauseAdsOverlayProvider(
    private val overlayConfig: PauseAdsOverlayConfig,
    private val context: Context,
    private val apiFactory: NetworkClient,
    private val dynamicAdFetcher: DynamicAdFetcher?,
    private val pauseAdIdleDelay: Long,
    private val debounceDelay: Long,
    private val mode: Mode,
    private val eventStreamsCallbacks: EventVisitor?,
    private val sessionObservable: Observable<SessionMetadata>,
    private val sessionStateFlow: Flow<SessionMetadata>,
    private val deviceType: Platform
) : OverlayFactory {
    /**
     * Called once per player setup. The returned overlay is bound to the playerEvents and
     * playerCallbacks of that call.
     */
    override fun createOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener,
    ): Overlay {
        // playerCallbacks is passed on under the name playerOverlayCallbacks, and the session
        // reaches the overlay only through sessionStateFlow.
        return PauseAdsOverlay(
            overlayConfig = overlayConfig,
            context = context,
            playerEvents = playerEvents,
            playerOverlayCallbacks = playerCallbacks,
            dynamicAdFetcher = dynamicAdFetcher,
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
