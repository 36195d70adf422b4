/*
 * Splits the link between a controls view and its container view model into calls the view makes
 * and LiveData it observes; PlayerControlsViewModelImpl implements both sides.
 */
package com.veltavo.player.ui.overlay.playercontrols

/**
 * Binds a view to the controls container.
 */
internal interface ControlsContainerBinder {
    fun bindControlsContainer(
        controlsContainerActions: ControlsContainerActions,
        controlsContainerDataBindings: ControlsContainerDataBindings
    )
}

/**
 * What the controls view tells its container view model.
 */
internal interface ControlsContainerActions {
    /**
     * In PlayerControlsViewModelImpl this restarts auto-hide if playback is running.
     */
    fun onAttachedToWindow()
    fun cancelAutoHide()
    fun release()
}

/**
 * State of the controls container a view observes: requests to move the focus back to the play /
 * pause buttons, the overlay holding the focus, and whether playback runs (keeps the screen on).
 */
internal interface ControlsContainerDataBindings {
    val hideEvents: androidx.lifecycle.LiveData<Unit>
    val focusedOverlayId: androidx.lifecycle.LiveData<String?>
    val playingState: androidx.lifecycle.LiveData<Boolean>
}
