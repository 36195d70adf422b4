package com.veltavo.player.ui.common.util

import android.view.View
import com.veltavo.player.utils.isTelevision

/**
 * Requests focus for this view, but only on TV devices.
 */
internal fun View.requestFocusIfSupported() {
    // On non-TV devices focus is left unchanged, so touch UIs don't show focus highlights.
    val context = this.context
    if (context.isTelevision()) this.requestFocus()
}
