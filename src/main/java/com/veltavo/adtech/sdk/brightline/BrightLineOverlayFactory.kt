/*
 * Builds one BrightLine overlay for each createOverlay call. Each call makes a fresh view from the
 * view factory and a view model wired to the player events and callbacks. It also makes an adapter
 * that reaches the context and the view's hosting container only through weak references. Every
 * overlay the factory builds shares the same config, debug flag and tracking StateFlow. The two
 * nested providers differ only in which view they weakly hold.
 */
package com.veltavo.adtech.sdk.brightline

import android.content.Context
import android.view.ViewGroup
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.sdk.brightline.adapter.BrightLineAdapter
import com.veltavo.adtech.sdk.brightline.view.BrightLineView
import com.veltavo.adtech.sdk.brightline.viewmodel.BrightLineViewModel
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.StateFlow

/**
 * [BrightLineOverlayFactory] creates the [BrightLineOverlay] by passing the context into a [BrightLineView] to inflate and create the view.
 *
 * @param context Used to initialize a BrightLine ad view.
 * @param eventStreamsCallbacks Event stream callbacks passed to the view model.
 * @param viewFactory Creates the [BrightLineView].
 */
class BrightLineOverlayFactory(
    private val context: Context,
    private val eventStreamsCallbacks: EventVisitor?,
    private val overlayConfig: BrightLineOverlayConfig = createConfig(),
    private val viewFactory: BrightLineView.ViewFactory = BrightLineView.ViewFactory(),
    private val debugEnabled: Boolean,
    private val trackingEnabled: StateFlow<Boolean?>
) : OverlayFactory {

    override fun createOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener,
    ): Overlay {
        // The cast throws ClassCastException if the view factory returns any other view type.
        val brightLineView = viewFactory.createView(context) as BrightLineView
        // The adapter receives the inner hosting view, while the view model receives the outer
        // BrightLineView itself.
        val viewModel = BrightLineViewModel(
            id = overlayConfig.id,
            playerEvents = playerEvents,
            playerOverlayCallbacks = playerCallbacks,
            eventStreamsCallbacks = eventStreamsCallbacks,
            brightLineAdapter = BrightLineAdapter(
                WeakReference(context),
                HostingViewProvider(brightLineView),
                debugEnabled = debugEnabled,
                trackingEnabled = trackingEnabled
            ),
            viewProvider = ViewProvider(brightLineView),
        )
        // The same config supplies the overlay's id, policy and priority, matching the id already
        // given to the view model.
        return BrightLineOverlay(overlayConfig, viewModel, brightLineView)
    }

    class HostingViewProvider(brightLineView: BrightLineView) : BrightLineViewProvider {
        /**
         * The hosting view is looked up once, here; a later replacement inside the BrightLineView
         * would not be seen.
         */
        override val view: WeakReference<ViewGroup> = WeakReference(brightLineView.getBrightLineHostingView())
    }

    class ViewProvider(brightLineView: BrightLineView): BrightLineViewProvider {
        override val view: WeakReference<ViewGroup> = WeakReference(brightLineView)
    }
}
