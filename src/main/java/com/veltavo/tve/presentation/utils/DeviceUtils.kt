/*
 * Stateless screen helpers: tablet detection passed on to SystemUtils, dp to pixel conversion, and
 * status bar colouring.
 */
package com.veltavo.tve.presentation.utils

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import androidx.core.content.ContextCompat

object DeviceUtils {

    /** A tablet by the screen size the system reports (see SystemUtils). */
    fun isTablet(context: Context): Boolean = utils.SystemUtils.isTablet(context)

    /**
     * The result is not rounded: 16 dp at density 2.0 gives 32.0 px.
     */
    fun dpToPx(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

    /** Colours the status bar with the colour resource, drawing the bar's background itself. */
    fun setStatusBarColor(activity: Activity, colorRes: Int) {
        activity.window.apply {
            // A translucent status bar ignores statusBarColor, and the colour only draws while the
            // window draws the system bar backgrounds.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(activity, colorRes)
        }
    }
}
