/*
 * Extension that serializes AdAutomationData to a JSON string using the default Json instance.
 */
package com.veltavo.player.ui.overlay.playercontrols.models

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Converts [AdAutomationData] into JSON
 */
fun AdAutomationData.toJson(): String {
    return Json.encodeToString(this)
}
