/*
 * Overlay action event for server-side ads that passes every argument to OverlayActionEvent,
 * defaulting the timestamp to the current time in nanoseconds.
 */
package com.veltavo.player.overlay.serversidead.common.events

import com.veltavo.player.ui.common.events.OverlayActionEvent
import com.veltavo.player.ui.common.events.OverlayAction
import com.veltavo.player.utils.TimeUtils

class ServerSideAdEvent(
    senderOverlayId: String,
    timeStamp: Long = TimeUtils.currentTimeNs(),
    action: OverlayAction,
    value: String = "",
) : OverlayActionEvent(
    senderOverlayId,
    timeStamp,
    action,
    value,
)
