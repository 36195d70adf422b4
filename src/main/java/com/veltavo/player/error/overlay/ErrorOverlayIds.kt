/*
 * Maps the error view's parts to their R.id values; each one is a getter that reads R on every
 * access rather than a stored copy.
 */
package com.veltavo.player.error.overlay

import com.veltavo.player.R

/**
 * Ids of the views the player's error view looks up.
 */
internal object ErrorOverlayIds {
    val ERROR_CODE: Int get() = R.id.player_error_code
    val SUPPORT_TEXT: Int get() = R.id.player_error_support_text
    val RETRY_BUTTON: Int get() = R.id.player_error_retry_button
    val MESSAGE_TEXT: Int get() = R.id.player_error_message
    val ERROR_ICON: Int get() = R.id.player_error_icon
    val CAST_ERROR_BUTTON: Int get() = R.id.player_error_cast_button
}
