package com.ralranex.adtech.ad.ui.event

import com.veltavo.player.ui.common.events.OverlayAction
import com.veltavo.player.ui.common.events.OverlayActionEvent
import com.veltavo.player.ui.common.events.UiEventListener

/**
 * Passes fixed empty and 0L values to OverlayActionEvent.
 */
public class AdUiEvent protected constructor() : OverlayActionEvent("", 0L, Click, "") {
    /**
     * The listener the ad UI reports to; an [AdEventListener] marks the ad's own UI (a click).
     */
    public var listener: UiEventListener? = null

    /** The action of an ad UI event: the viewer clicked the ad. */
    public object Click : OverlayAction
}
