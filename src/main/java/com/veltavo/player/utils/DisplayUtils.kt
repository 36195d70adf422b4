/*
 * Returns the current display mode size in pixels, as reported by Media3's Util.
 */
package com.veltavo.player.utils

import android.content.Context
import android.graphics.Point
import androidx.media3.common.util.Util

object DisplayUtils {

    fun getDisplaySize(context: Context): Point = Util.getCurrentDisplayModeSize(context)

}
