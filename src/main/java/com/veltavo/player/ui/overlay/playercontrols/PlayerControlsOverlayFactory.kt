/*
 * Creates a complete player controls overlay on each createOverlay call. Each call makes one
 * ScrubberState and five view models, feeding each of them the config's id and the event and
 * callback objects it needs. It then hands them to PlayerControlsOverlay2 together with a factory
 * that builds the view.
 */
package com.veltavo.player.ui.overlay.playercontrols

import android.view.ViewGroup
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.player.ui.common.util.TimeFormatter
import java.util.Formatter
import java.util.Locale

/**
 * Creates the player controls overlay together with its view models.
 */
internal class PlayerControlsOverlayFactory(
    private val parentView: ViewGroup,
    private val config: PlayerControlsOverlayConfig
) : OverlayFactory {
    /**
     * Created once per factory, so both TimeFormatter instances and every overlay this factory
     * creates write into the same buffer; the locale is fixed when the factory is constructed.
     */
    private val stringBuilder = StringBuilder()
    private val formatter: Formatter = Formatter(stringBuilder, Locale.getDefault())

    override fun createOverlay(
        events: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener
    ): Overlay {
        // Shared by the core controls and timebar models, so a scrub or playback update made
        // through one is seen by the other.
        val scrubberState = ScrubberState(config)

        val coreControlsViewModel = PlayerControlsPresenter2(
            events,
            overlayDispatcher,
            playerCallbacks,
            config,
            config.id,
            TimeFormatter(stringBuilder, formatter),
            scrubberState
        )

        val nonPlaybackControlsViewModel = PlayerControlsOverlay(
            events,
            overlayDispatcher,
            playerCallbacks,
            containerControlCallbacks,
            config,
            config.id,
            messageDispatcher
        )

        val timebarViewModel = PlayerControlsViewModel(
            config.id,
            events,
            overlayDispatcher,
            playerCallbacks,
            TimeFormatter(stringBuilder, formatter),
            config,
            scrubberState
        )

        val mediaMetadataViewModel = PlayerInfoViewModel(
            config.id,
            events
        )

        // Takes the auto-hide timeout from the config, five seconds by default.
        val containerViewModel = PlayerControlsViewModelImpl(
            config.id,
            events,
            playerCallbacks,
            config.autoHideOverlayTimeoutMs
        )

        // The view lambda runs once when the overlay is constructed and again on each orientation
        // change, each time making a new view with its own StartStopLifecycleOwner and the
        // parent's context.
        return PlayerControlsOverlay2(
            id = config.id,
            zOrderIndex = config.zOrderIndex,
            playbackState = config.policy,
            playerCallbacks = playerCallbacks,
            coreControlsViewModel = coreControlsViewModel,
            nonPlaybackControlsViewModel = nonPlaybackControlsViewModel,
            timebarViewModel = timebarViewModel,
            mediaMetadataViewModel = mediaMetadataViewModel,
            controlsContainerViewModel = containerViewModel,
            viewFactory = {
                PlayerControlsView(
                    context = parentView.context,
                    viewLifecycleOwner = StartStopLifecycleOwner()
                )
            }
        )
    }
}
