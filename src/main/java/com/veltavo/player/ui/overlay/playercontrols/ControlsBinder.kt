/*
 * Contract for attaching a playback action handler and the controls' observable data to a view.
 */
package com.veltavo.player.ui.overlay.playercontrols

interface ControlsBinder {

    fun bind(actionDelegate: PlaybackActionDelegate, dataBindings: PlayerControlsLiveData)
}
