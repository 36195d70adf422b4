/*
 * Draws one dot per item of a ViewPager2 whose adapter is a HeroCarouselAdapter and marks the
 * current page's dot as selected. setViewPager rebuilds the dots, replaces its page callback and
 * applies the current page at once.
 */
package com.veltavo.tve.ui.components.views.hero.pagerindicator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.veltavo.dlfgo.R
import heropager.HeroCarouselAdapter

/** One dot a hero model, the selected page's dot lit. */
class HeroPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var callback: ViewPager2.OnPageChangeCallback? = null

    fun setViewPager(pager: ViewPager2) {
        // Another adapter type returns here, before anything changes, so the earlier dots and
        // callback stay as they were.
        val adapter = pager.adapter as? HeroCarouselAdapter ?: return
        removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.hero_dot_size)
        // The dot count is fixed at this call; a later change in list size shows only after
        // setViewPager runs again.
        repeat(adapter.currentList.size) {
            addView(View(context).apply {
                // Half a dot of margin on each side leaves one dot's width between neighbours:
                // with 8 px dots, 4 + 4 px.
                layoutParams = LayoutParams(size, size).apply { marginStart = size / 2; marginEnd = size / 2 }
                setBackgroundResource(R.drawable.hero_dot)
            })
        }
        // The earlier callback is unregistered so that repeated calls do not stack callbacks on
        // this pager.
        callback?.let(pager::unregisterOnPageChangeCallback)
        callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Adapter positions are shifted by positionOffset and wrapped with floorMod. With
                // offset 100 and 3 dots, position 101 gives 1 and position 99 gives 2.
                // coerceAtLeast(1) avoids dividing by zero when there are no dots.
                val selected = Math.floorMod(position - adapter.positionOffset, childCount.coerceAtLeast(1))
                for (i in 0 until childCount) getChildAt(i).isSelected = i == selected
            }
        }.also(pager::registerOnPageChangeCallback)
        // The callback fires only on later page changes, so the current page is applied here.
        callback?.onPageSelected(pager.currentItem)
    }
}
