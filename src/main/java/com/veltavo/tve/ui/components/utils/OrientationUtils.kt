/*
 * Reads the screen orientation from the context's current configuration.
 */
package com.veltavo.tve.ui.components.utils

import android.content.Context
import android.content.res.Configuration

object OrientationUtils {
    /** True while the screen is wider than tall (landscape). */
    fun isHorizontalOrientation(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
