/*
 * Message carrying one mutable enabled flag; equality compares only that flag.
 */
package com.veltavo.player.overlay.interoverlaycontract

data class MoreToWatchToggleEnabledMessage(
    var isEnabled: Boolean
)
