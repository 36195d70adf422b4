/*
 * Moves the pager to the next page, animated, but only while it is still shown when the posted
 * task runs.
 */
package com.veltavo.tve.ui.components.views.hero

import androidx.viewpager2.widget.ViewPager2

class PageAdvancer(val pager: ViewPager2) : Runnable {
    override fun run() {
        if (pager.isShown) {
            pager.setCurrentItem(pager.currentItem + 1)
        }
    }

}
