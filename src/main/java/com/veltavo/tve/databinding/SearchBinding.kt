/*
 * Collects the search screen's views from one inflated root: the app bar and its toolbar
 * background, the search bar, error text, results container, overlay, progress bar and a focus
 * target. The constructor is private, so inflate is the only way to build it, and every instance
 * owns a newly inflated layout.
 */
package com.veltavo.tve.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.veltavo.dlfgo.R
import com.veltavo.tve.ui.components.views.SearchBarView

/** The views of search.xml. */
class SearchBinding private constructor(
    val root: View,
    val appBarLayout: AppBarLayout,
    val toolbarBackground: ToolbarBackgroundBinding,
    val searchBar: SearchBarView,
    val searchErrorText: TextView,
    val searchResultsContainer: FrameLayout,
    val searchOverlay: View,
    val progressBarSearch: ProgressBar,
    val searchFocusTarget: View
) {
    /** The toolbar's background, faded as the app bar collapses. */
    class ToolbarBackgroundBinding(val root: View)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SearchBinding {
            // Inflated unattached so the returned view is the layout's own root; it joins parent
            // only when attachToParent is true and parent isn't null.
            val root = inflater.inflate(R.layout.search, parent, false)
            if (attachToParent) parent?.addView(root)
            return SearchBinding(
                root,
                root.findViewById(R.id.search_app_bar),
                ToolbarBackgroundBinding(root.findViewById(R.id.search_toolbar_background)),
                root.findViewById(R.id.search_bar),
                root.findViewById(R.id.search_error_text),
                root.findViewById(R.id.search_results_container),
                root.findViewById(R.id.search_overlay),
                root.findViewById(R.id.progress_bar_search),
                root.findViewById(R.id.search_focus_target)
            )
        }
    }
}
