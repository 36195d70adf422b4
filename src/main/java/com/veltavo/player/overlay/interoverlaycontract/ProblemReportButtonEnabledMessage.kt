/*
 * Message with a single mutable enabled flag; data-class equality compares it.
 */
package com.veltavo.player.overlay.interoverlaycontract

data class ProblemReportButtonEnabledMessage(
    var isEnabled: Boolean
)
