/*
 * Wires an action delegate and a set of data bindings together in one bind call.
 */
package com.veltavo.player.ui.overlay.playercontrols

interface PlayerControlsBinder {
    fun bind(actionDelegate: PlayerControlsActions, dataBindings: PlayerControlsDataBindings)
}
