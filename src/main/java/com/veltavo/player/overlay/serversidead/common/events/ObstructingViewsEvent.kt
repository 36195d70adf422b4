/*
 * Event naming its sender overlay, holding the parent FrameLayout weakly so the event does not
 * keep the layout alive, and listing obstructing views, which default to defaultObstructions().
 */
package com.veltavo.player.overlay.serversidead.common.events

import android.widget.FrameLayout
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.utils.TimeUtils
import java.lang.ref.WeakReference

open class ObstructingViewsEvent(
    senderOverlayId: String,
    timeStamp: Long = TimeUtils.currentTimeNs(),
    val parentContainerView: WeakReference<FrameLayout>,
    val obstructingViews: List<ServerSideAdObstruction> = defaultObstructions(),
) : SenderOverlayInfo(
    senderOverlayId,
    timeStamp,
)
