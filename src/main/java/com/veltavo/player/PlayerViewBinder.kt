/*
 * Puts the player's video output into views at construction, then creates plugins. In headless
 * mode, the surface and subtitle views go into the containers the config supplies. With a host
 * container, a full player view is inserted behind the container's existing children, and size
 * changes are reported as events. Both branches run if both inputs are given, and plugins are
 * created in either case.
 */
package com.veltavo.player

import android.view.ViewGroup
import android.widget.FrameLayout
import com.veltavo.player.common.core.SurfaceType
import com.veltavo.player.common.events.HostPlayerContainerSizeChangedEvent
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.plugin.PlayerPluginManager

internal class PlayerViewBinder(headlessModeConfig: PlayerConfig?,
                       hostContainerView: ViewGroup?,
                       exoPlayerWrapper: ExoPlayerWrapper,
                       pluginManager: PlayerPluginManager,
                       pluginCreators: List<PlayerPluginFactory>,
                       eventPublisher: PlayerEventListener) {

    init {
        headlessModeConfig?.let { config ->
            val context = config.videoContainer.context!!
            val videoSurfaceView = exoPlayerWrapper.createSurfaceView(context, config.surfaceType)
            val subtitlesTextView = exoPlayerWrapper.createSubtitleView(context)

            config.videoContainer.addView(videoSurfaceView)
            config.subtitleContainer.addView(subtitlesTextView)
        }

        hostContainerView?.let { container ->
            val context = container.context
            val videoSurfaceView = exoPlayerWrapper.createPlayerView(context, SurfaceType.SURFACE_VIEW)

            // Index 0 places the player view beneath any overlays already in the container, and
            // MATCH_PARENT makes it fill the container.
            container.addView(videoSurfaceView, 0, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))

            observeSizeChanges(container, eventPublisher)
        }

        pluginManager.createPlugins(pluginCreators)
    }

    /**
     * Publishes a [HostPlayerContainerSizeChangedEvent] when the size changes.
     */
    private fun observeSizeChanges(view: ViewGroup?, eventPublisher: PlayerEventListener) {
        // Seeded with the size at binding time, which is 0 before the first layout, so the first
        // layout with real dimensions publishes an event.
        var previousWidth: Int? = view?.width
        var previousHeight: Int? = view?.height

        view?.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            val newWidth = view.width
            val newHeight = view.height
            // Size unchanged
            if (newWidth == previousWidth && newHeight == previousHeight) return@addOnLayoutChangeListener
            // For example, starting from 0x0, a layout at 1080x608 publishes one event, and a
            // later relayout still at 1080x608 publishes none.
            eventPublisher.onEvent(HostPlayerContainerSizeChangedEvent(newWidth, newHeight))
            // Keep track of the last size change event. Ignore duplicate events.
            previousWidth = newWidth
            previousHeight = newHeight
        }
    }
}
