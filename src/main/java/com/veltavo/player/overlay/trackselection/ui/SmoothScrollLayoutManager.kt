/*
 * Provides a LinearLayoutManager whose smooth scrolls run at a fixed pace set by
 * MILLISECONDS_PER_INCH. smoothScrollToPosition builds a LinearSmoothScroller that takes its
 * direction from this manager and its speed from that constant, then starts it toward the
 * requested position.
 */
package com.veltavo.player.overlay.trackselection.ui

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SmoothScrollLayoutManager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayoutManager(context, attrs, defStyleAttr, defStyleRes) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                // Delegates to the enclosing manager so the scroller knows which way to move
                // toward targetPosition.
                return this@SmoothScrollLayoutManager.computeScrollVectorForPosition(targetPosition)
            }

            /**
             * A modified (slower) implementation of [RecyclerView]'s
             * [LinearSmoothScroller.MILLISECONDS_PER_INCH] value
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Time per pixel is milliseconds per inch divided by dots per inch; at 320 dpi
                // that gives 1000 / 320 = 3.125 ms per pixel, so a higher constant means slower
                // scrolling.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
            }
        }

        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    companion object {
        const val MILLISECONDS_PER_INCH = 1000f
    }
}
