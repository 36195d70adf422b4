/*
 * Observable title, subtitle and loading-state values that the controls view reads from.
 */
package com.veltavo.player.ui.overlay.playercontrols

import androidx.lifecycle.LiveData

interface ControlsDataBindings {
    val title: LiveData<String?>
    val subtitle: LiveData<String?>
    val isLoading: LiveData<Boolean>
}
