package com.ralranex.adtech.ad.ui.event

import android.widget.FrameLayout
import com.veltavo.player.common.events.SenderOverlayInfo
import java.lang.ref.WeakReference

/**
 * Sender info is fixed to an empty id and 0L.
 */
public open class AdContainerEvent protected constructor() : SenderOverlayInfo("", 0L) {
    /**
     * A weak reference, so holding the event does not keep the frame alive.
     */
    public var frameRef: WeakReference<FrameLayout>? = null
    public var listeners: List<ObstructionEvent>? = null
}
