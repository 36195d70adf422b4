/*
 * Context and View extension helpers: finding the Activity behind wrapped contexts, a null-safe
 * non-empty string test, and a television UI-mode check.
 */
package com.veltavo.player.utils

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.view.View

/**
 * Follows baseContext through ContextWrapper layers until an Activity is found. It returns null as
 * soon as a context is neither an Activity nor a wrapper.
 */
internal fun Context.findActivity(): Activity? {
    var context: Context? = this
    while (context !is Activity) {
        context = if (context is ContextWrapper) {
            context.baseContext
        } else {
            return null
        }
    }
    return context
}

internal fun View.findActivityFromView(): Activity? = this.context.findActivity()

internal fun String?.isNotNullOrEmpty(): Boolean {
    return !isNullOrEmpty()
}

/**
 * Only the current mode type is compared, so any other UI mode counts as not television.
 */
internal fun Context.isTelevision(): Boolean {
    val uiModeManager = this.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
}
