/*
 * Lets one MeasureHelper, built once around this layout, rewrite the measure specs, so the
 * FrameLayout lays out its children against the helper's dimensions instead of the parent's.
 */
package com.veltavo.tve.player.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.veltavo.tve.utils.MeasureHelper

class PlayerContainer(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private var measureHelper = MeasureHelper(this)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The helper adjusts the incoming specs before the default measuring runs.
        val dimen = measureHelper.measure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(dimen.widthMeasureSpec, dimen.heightMeasureSpec)
    }
}
