package com.veltavo.player.ui.common.events

/**
 * An action a user took on an overlay, carried by an [OverlayActionEvent].
 */
interface OverlayAction
