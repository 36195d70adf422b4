package com.veltavo.player.ui.core.overlay

/**
 * This exception indicates an overlay error.
 */
class OverlayException(message: String) : Exception(message)
