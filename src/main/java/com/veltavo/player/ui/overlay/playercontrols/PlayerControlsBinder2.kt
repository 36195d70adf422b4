package com.veltavo.player.ui.overlay.playercontrols

/**
 * Binds a view to the controls container.
 */
internal interface PlayerControlsBinder2 {
    fun bindControlsContainer(
        controlsContainerActions: PlayerControlsViewModel2,
        controlsContainerDataBindings: PlayerControlsDataBindings3
    )
}

/**
 * What the controls view tells its container view model.
 */
internal interface PlayerControlsViewModel2 {
    fun onAttachedToWindow()
    fun cancelAutoHide()
    fun release()
}

/**
 * State of the controls container a view observes: requests to move the focus back to the play /
 * pause buttons, the overlay holding the focus, and whether playback runs (keeps the screen on).
 */
internal interface PlayerControlsDataBindings3 {
    val hideEvents: androidx.lifecycle.LiveData<Unit>
    val focusedOverlayId: androidx.lifecycle.LiveData<String?>
    val playingState: androidx.lifecycle.LiveData<Boolean>
}
