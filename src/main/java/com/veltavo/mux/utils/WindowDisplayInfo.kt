/*
 * Reads the default display through WindowManager to report its real pixel size and a scale factor
 * comparing the display mode's physical size with that real size. Once release drops the window
 * manager, height and width return 0 and the scale returns 1.0.
 */
package com.veltavo.mux.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import androidx.core.view.DisplayCompat
import kotlin.math.sqrt

internal class WindowDisplayInfo(private val context: Context) : DisplayInfo {
    private var windowManager: WindowManager? = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager

    override fun getHeight(): Int = getRealSize()?.y ?: 0
    override fun getWidth(): Int = getRealSize()?.x ?: 0

    override fun getScreenScale(): Double {
        val realSize = getRealSize()
        val compatSize = getCompatSize()

        return if (realSize != null &&
            compatSize != null &&
            realSize.x > 0 &&
            realSize.y > 0 &&
            compatSize.x > 0 &&
            compatSize.y > 0
        ) {
            val realArea = realSize.x * realSize.y.toDouble()
            val compatArea = compatSize.x * compatSize.y.toDouble()

            // The square root of the area ratio gives a linear factor: a 1080x2400 real size with
            // a 1440x3200 mode gives sqrt(4608000 / 2592000) = 1.333.
            sqrt(compatArea / realArea)
        } else {
            // Missing or non-positive sizes fall back to a neutral 1.0.
            1.0
        }
    }

    private fun getCompatSize(): Point? {
        windowManager?.defaultDisplay?.let { defaultDisplay ->
            return DisplayCompat.getMode(context, defaultDisplay)?.let { bounds ->
                Point().apply {
                    x = bounds.physicalWidth
                    y = bounds.physicalHeight
                }
            }
        }
        return null
    }

    private fun getRealSize(): Point? =
        windowManager?.defaultDisplay?.let { display -> Point().apply { display.getRealSize(this) } }

    override fun release() {
        windowManager = null
    }
}
