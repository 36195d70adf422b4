/*
 * measure leaves a width with no bound untouched. Otherwise it derives an exact height from the
 * content width, so 1920 px wide with no padding gives exactly 1080.
 */
package com.veltavo.tve.utils

import android.view.View

/**
 * Keeps a view at the video's 16:9 shape: with an exact or bounded width, the height follows from
 * it; a view with no width bound is measured as asked.
 */
class MeasureHelper(private val view: View, private val widthRatio: Int = 16, private val heightRatio: Int = 9) {

    data class Dimension(val widthMeasureSpec: Int, val heightMeasureSpec: Int)

    fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Dimension {
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            return Dimension(widthMeasureSpec, heightMeasureSpec)
        }
        /**
         * Padding is removed before the ratio is applied and added back to the height. A 1000 px
         * width with 20 px left and right padding gives 960, then 540 plus the vertical padding.
         * The integer division truncates.
         */
        val width = View.MeasureSpec.getSize(widthMeasureSpec) - view.paddingLeft - view.paddingRight
        val height = width * heightRatio / widthRatio + view.paddingTop + view.paddingBottom
        return Dimension(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }
}
