package com.veltavo.player.ui.common.styling

/**
 * Styling overrides handed to every overlay factory (see OverlayFactory.createStyledOverlay).
 */
interface StylingConfig
