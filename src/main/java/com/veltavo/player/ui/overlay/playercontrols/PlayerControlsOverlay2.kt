/*
 * Builds the player controls overlay from five view models and a view made by a supplied factory,
 * and binds every model to that view when constructed. Incoming overlay messages either ask the
 * container model to hide or switch the problem report, more to watch and timeline controls on or
 * off. Each orientation mode change builds a fresh view, rebinds the same models and then requests
 * play for this overlay's id.
 */
package com.veltavo.player.ui.overlay.playercontrols

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veltavo.player.overlay.interoverlaycontract.MoreToWatchToggleEnabledMessage
import com.veltavo.player.overlay.interoverlaycontract.ProblemReportButtonEnabledMessage
import com.veltavo.player.overlay.interoverlaycontract.TimelineToggleEnabledMessage
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayPolicy
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessage

internal class PlayerControlsOverlay2<V>(
    override val id: String,
    private val zOrderIndex: UInt,
    override val playbackState: OverlayPolicy,
    private val playerCallbacks: PlaybackCallbacks,
    private val coreControlsViewModel: PlayerControlsPresenter2,
    private val nonPlaybackControlsViewModel: PlayerControlsOverlay,
    private val timebarViewModel: PlayerControlsViewModel,
    private val mediaMetadataViewModel: PlayerInfoViewModel,
    private val controlsContainerViewModel: PlayerControlsViewModelImpl,
    private val viewFactory: () -> V,
) : Overlay where V : ViewGroup,
                  V : ControlsBinder,
                  V : ControlsDataBinder,
                  V : PlayerControlsBinder,
                  V : PlayerControlsBindable,
                  V : ControlsContainerBinder {
    /**
     * Declared above the init block, so the view already exists when init binds it; it is replaced
     * on each orientation mode change, so a reference read earlier may point to a discarded view.
     */
    override var view: V = viewFactory()

    override fun handleMessage(message: OverlayMessage) {
        when (message.topic) {
            "topic_gain_focus" -> controlsContainerViewModel.emitHideEvent()
            "topic_problem_report_button_enabled" -> {
                // In this branch and the next two, a payload of another type or a null payload
                // yields false; topics not listed here are ignored.
                nonPlaybackControlsViewModel.setProblemReportButtonEnabled(
                    (message.message as? ProblemReportButtonEnabledMessage)?.isEnabled ?: false
                )
            }
            "topic_more_to_watch_toggle_enabled" -> {
                nonPlaybackControlsViewModel.setMoreToWatchButtonEnabled(
                    (message.message as? MoreToWatchToggleEnabledMessage)?.isEnabled ?: false
                )
            }
            "topic_timeline_toggle_enabled" -> {
                nonPlaybackControlsViewModel.setTimelineToggleEnabled(
                    (message.message as? TimelineToggleEnabledMessage)?.isEnabled ?: false
                )
            }
        }
    }

    /**
     * UInt.toInt keeps the bits, so the default 0u gives 0, but values above Int.MAX_VALUE come
     * out negative.
     */
    override val priority: Int
        get() = zOrderIndex.toInt()

    /**
     * These are exactly the four topics that handleMessage acts on.
     */
    override fun getDependencyIds(): Set<String> =
        setOf(
            "topic_gain_focus",
            "topic_timeline_toggle_enabled",
            "topic_more_to_watch_toggle_enabled",
            "topic_problem_report_button_enabled",
        )

    override fun release() {
        coreControlsViewModel.release()
        nonPlaybackControlsViewModel.release()
        mediaMetadataViewModel.release()
        timebarViewModel.release()
        controlsContainerViewModel.release()
    }

    init {
        // The container and timebar models are each passed for both parameters, so each fills two
        // roles; this order matches the rebind in bindViewModels.
        view.bindControlsContainer(controlsContainerViewModel, controlsContainerViewModel)
        view.bind(coreControlsViewModel, coreControlsViewModel)
        view.bindData(mediaMetadataViewModel)
        view.bindTimebar(timebarViewModel, timebarViewModel)
        view.bind(nonPlaybackControlsViewModel, nonPlaybackControlsViewModel)
        bindViewModels()
    }

    private fun bindViewModels() {
        // The emitted value is ignored, so every emission rebuilds the view.
        controlsContainerViewModel.orientationMode.observeForever(Observer { _ ->
            // Recreates the view when the orientation mode changes and rebinds it.
            view = viewFactory().apply {
                bindControlsContainer(controlsContainerViewModel, controlsContainerViewModel)
                bind(coreControlsViewModel, coreControlsViewModel)
                bindData(mediaMetadataViewModel)
                bindTimebar(timebarViewModel, timebarViewModel)
                bind(nonPlaybackControlsViewModel, nonPlaybackControlsViewModel)
            }
            // Runs only after the new view has been fully bound.
            playerCallbacks.requestPlay(id)
        })
    }
}
