package com.veltavo.player.ui.overlay.playercontrols.models

import kotlinx.serialization.Serializable

/**
 * Start time and duration of an ad, serializable to JSON.
 */
@Serializable
data class AdAutomationData(val adStartTime: Long, val adDuration: Long)
