/*
 * Callback contract that delivers each SenderOverlayInfo event through one method.
 */
package com.veltavo.player.events

import com.veltavo.player.common.events.SenderOverlayInfo

interface AnalyticsEventListener {
    fun onAnalyticsEvent(event: SenderOverlayInfo)
}
