/*
 * Gives a view one call to receive timebar seek actions and data.
 */
package com.veltavo.player.ui.overlay.playercontrols

internal interface PlayerControlsBindable {
    fun bindTimebar(
        actionDelegate: SeekCallbacks,
        dataBindings: TimebarDataBindings
    )
}
