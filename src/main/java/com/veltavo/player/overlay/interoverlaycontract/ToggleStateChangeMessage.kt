package com.veltavo.player.overlay.interoverlaycontract

/**
 * @param isOn - indicates new state of the toggle.
 */
data class ToggleStateChangeMessage(val isOn: Boolean)
