/*
 * Message holding one mutable enabled flag, compared by value as data.
 */
package com.veltavo.player.overlay.interoverlaycontract

data class TimelineToggleEnabledMessage(
    var isEnabled: Boolean
)
