/*
 * Reports the full physical display size in pixels, system bar areas included, from the window
 * service's default display.
 */
package com.veltavo.adtech.core.services

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.veltavo.adtech.common.Dimensions

// using defaultDisplay
@Suppress("DEPRECATION")
class DisplaySizeProvider(
    private val context: Context,
    private val point: Point = Point(),
) : ScreenSizeProvider {
    /**
     * The display is read again on each call, so after rotation the x and y values swap.
     */
    override fun size(): Dimensions {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

        display.getRealSize(point)

        return point.run { Dimensions(x, y) }
    }
}
