package com.veltavo.tve.utils

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.veltavo.common.isTv

/** Whether plain texts take focus: on a TV (moved through with a remote) or with a screen reader on. */
object FocusUtils {
    fun isTextFocusable(context: Context): Boolean =
        context.isTv() ||
            (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.isTouchExplorationEnabled == true
}
