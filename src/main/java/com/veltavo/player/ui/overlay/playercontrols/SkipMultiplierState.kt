/*
 * Multipliers shown for fast forward and rewind; 0 means that direction is inactive.
 */
package com.veltavo.player.ui.overlay.playercontrols

data class SkipMultiplierState(val ffwdMultiplier: Int = 0, val rewMultiplier: Int = 0)
