/*
 * Contract for binding the title, subtitle and loading data onto a controls view.
 */
package com.veltavo.player.ui.overlay.playercontrols

interface ControlsDataBinder {
    fun bindData(dataBindings: ControlsDataBindings)
}
