/*
 * Declares a one-method contract that turns a SenderOverlayInfo into an OverlayEventResult.
 */
package com.veltavo.player.ui.common.overlay.events

import com.veltavo.player.common.events.SenderOverlayInfo

interface OverlayEventMapper {
    fun mapEvent(event: SenderOverlayInfo): OverlayEventResult
}
