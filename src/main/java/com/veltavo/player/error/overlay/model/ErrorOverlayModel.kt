package com.veltavo.player.error.overlay.model

/**
 * What the player's error view shows: whether the error came from a cast session.
 */
data class ErrorOverlayModel(val isCastError: Boolean)
