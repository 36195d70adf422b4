/*
 * Returns true when either check holds, the TV check or the accessibility check.
 */
package com.veltavo.tve.utils

import android.content.Context
import com.veltavo.player.extension.isAccessibilityEnabled
import com.veltavo.player.extension.isTelevision

/** Whether plain texts take focus: on a TV (moved through with a remote) or with a screen reader on. */
object FocusUtils {
    fun isTextFocusable(context: Context): Boolean = context.isTelevision() || context.isAccessibilityEnabled()
}
