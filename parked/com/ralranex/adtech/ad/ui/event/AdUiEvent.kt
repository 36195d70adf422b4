package com.ralranex.adtech.ad.ui.event

import com.veltavo.player.ui.common.events.OverlayActionEvent

/**
 * Passes fixed null and 0L values to OverlayActionEvent.
 */
public class AdUiEvent protected constructor() : OverlayActionEvent(null, 0L, null, null)
