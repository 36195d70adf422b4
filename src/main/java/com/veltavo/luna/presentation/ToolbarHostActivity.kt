/*
 * Base for screens with one page loader and a LunaToolbar. As the loader's Host, it binds each
 * loaded page to the toolbar and loads a clicked item's route into the same loader instead of
 * opening a new screen.
 */
package com.veltavo.luna.presentation

import androidx.recyclerview.widget.RecyclerView
import com.veltavo.dlfgo.R
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.mobile.presentation.LunaPageLoaderFragment
import com.veltavo.luna.templateengine.TemplateEngine

/**
 * A screen with a Luna toolbar (id "toolbar") that shows pages: each loaded page is bound to the
 * toolbar; an item opens its page (its route) on the same screen.
 */
abstract class ToolbarHostActivity : base.BaseActivity(), LunaPageLoaderFragment.Host {

    /**
     * A toolbar view that is missing, or is not a LunaToolbar, is skipped.
     */
    override fun onPageLoaded(page: TemplateEngine.Page, content: RecyclerView) {
        (findViewById<android.view.View>(R.id.toolbar) as? LunaToolbar)
            ?.bind(page.requestContext, page.requestContext.route, content)
    }

    override fun onItemClicked(item: CollectionItem) {
        val route = item.route ?: return
        // The first loader among the fragments gets the route, and with none the click is dropped.
        // Without the force flag, a request equal to the loaded one is not loaded again.
        val loader = supportFragmentManager.fragments.filterIsInstance<LunaPageLoaderFragment>().firstOrNull() ?: return
        loader.loadPage(com.veltavo.luna.templateengine.PageLoadRequest(route), forceWholePageRefresh = false)
    }
}
