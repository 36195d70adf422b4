package com.veltavo.player.ui.common.events

import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.utils.TimeUtils

/**
 * Builds on the standard [SenderOverlayInfo]
 * to add a single [OverlayAction].
 */
open class OverlayActionEvent(
    senderOverlayId: String,
    timestampNs: Long = TimeUtils.currentTimeNs(),
    val action: OverlayAction,
    val value: String
) : SenderOverlayInfo(senderOverlayId, timestampNs)
