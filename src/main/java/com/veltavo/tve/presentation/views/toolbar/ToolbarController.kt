/*
 * Follows at most one scrolled page. bindPage moves the single scroll listener onto the new list,
 * and every scroll asks the toolbar to update its app bar. bindContent and release drop the
 * listener.
 */
package com.veltavo.tve.presentation.views.toolbar

import androidx.recyclerview.widget.RecyclerView
import com.veltavo.tve.presentation.views.MainActivityToolbar

/**
 * Keeps the main toolbar's app bar in step with the page: a page collapses it as it scrolls away
 * from its top; content (live pages) keeps it expanded.
 */
class ToolbarController(private val toolbar: MainActivityToolbar) {

    private var boundView: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            toolbar.updateAppBarForScroll()
        }
    }

    fun bindPage(content: RecyclerView) {
        release()
        boundView = content.also { it.addOnScrollListener(scrollListener) }
    }

    fun bindContent(content: RecyclerView?) {
        release()
        // The app bar expands at once, with no animation, after the page listener is gone, so no
        // scroll can collapse it again.
        toolbar.setAppBarExpanded(expanded = true, animate = false)
    }

    fun release() {
        boundView?.removeOnScrollListener(scrollListener)
        boundView = null
    }
}
