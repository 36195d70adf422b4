/*
 * Gives screens one start-up path: onCreate inflates the subclass's layout, makes its toolbar the
 * action bar and, for a PageLoaderHost, hands the intent's page request to the host's loader
 * fragment before placing that fragment in the page container. setContentView calls
 * onContentChanged, which binds any modal header.
 */
package com.veltavo.tve.presentation.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.veltavo.tve.presentation.views.ModalPageHeader
import androidx.appcompat.widget.Toolbar
import com.veltavo.dlfgo.R
import com.veltavo.luna.presentation.ToolbarHostActivity
import com.veltavo.tve.presentation.IntentFactory
import com.veltavo.tve.presentation.PageLoaderHost

/**
 * The app's screens: the layout of [getLayoutId] (none by default) with its toolbar as action bar.
 * A [PageLoaderHost] gets its page loader fragment in the layout's page container, loading the page
 * of the intent's request.
 */
abstract class BaseActivity : ToolbarHostActivity() {

    /**
     * Zero means no layout: onCreate then stops right after super, with no content, no toolbar and
     * no page loader.
     */
    open fun getLayoutId(): Int = 0

    /** Whether the page's own header shows above its content. */
    open fun isHeaderVisible(): Boolean = true

    fun getToolbar(): Toolbar? = findViewById(R.id.toolbar)

    fun getHostActivity(): Activity = this

    /** A layout with a modal page header gets it bound to close the screen, when headers show. */
    override fun onContentChanged() {
        super.onContentChanged()
        // This runs inside setContentView; a layout without a modal header stops here.
        val header = findViewById<ModalPageHeader>(R.id.modal_page_header) ?: return
        header.visibility = if (isHeaderVisible()) View.VISIBLE else View.GONE
        header.bind(ModalPageHeader.Model { finish() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        if (layoutId == 0) return
        setContentView(layoutId)
        getToolbar()?.let { setSupportActionBar(it) }
        val host = this as? PageLoaderHost ?: return
        val fragment = host.getPageLoaderFragment()
        IntentFactory.getPageLoadRequest(intent)?.let { fragment.loadPage(it, forceWholePageRefresh = false) }
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already held, while the page request above still goes to the host's fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.page_loader_container, fragment).commitNow()
        }
    }
}
