/*
 * Hosts a page loader fragment for the My List page, with its own toolbar and back-click tracking.
 * start launches the activity and stores the request in the companion. refresh loads that request
 * into the loader and then redelivers the current intent. On each resume, if both the favorite
 * widget and the My List button report a change, both flags are cleared and the whole page is
 * refreshed. Back presses and toolbar navigation both send the same back-button click event.
 */
package com.veltavo.tve.presentation.activities

import android.content.Context
import android.os.Bundle
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.LunaPageLoaderFragment
import com.veltavo.luna.presentation.LunaToolbar
import com.veltavo.luna.templateengine.PageLoadRequest
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.presentation.IntentFactory
import com.veltavo.tve.presentation.PageLoaderHost
import com.veltavo.tve.presentation.utils.DeviceUtils
import com.veltavo.tve.ui.components.utils.ClickType
import com.veltavo.tve.ui.components.utils.ComponentType
import com.veltavo.tve.ui.components.views.MyListButton
import com.veltavo.tve.ui.components.views.contentgrid.cards.PosterSecondaryFavoriteListWidget
import org.koin.android.ext.android.inject

class MyListActivity : BaseActivity(), PageLoaderHost {

    private val eventTracker: EventTracker by inject()

    /** This screen's own loader: the one its container holds after a recreation, else a new one. */
    private val lunaPageLoaderFragment: LunaPageLoaderFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.page_loader_container) as? LunaPageLoaderFragment
            ?: LunaPageLoaderFragment()
    }

    override fun isHeaderVisible(): Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_my_list
    }

    override fun getPageLoaderFragment(): LunaPageLoaderFragment {
        return lunaPageLoaderFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.setStatusBarColor(this, R.color.brand_highlight_alpha_25)
    }

    override fun onResume() {
        super.onResume()
        setupToolbar()
        title = resources.getString(R.string.my_list)

        // refresh my list if something changed
        if (PosterSecondaryFavoriteListWidget.myListMayNeedUpdating()) {
            // Both checks must pass. The flags are cleared before refresh runs, so a later resume
            // will not reload unless something sets them again.
            if (MyListButton.myListButtonShouldRefresh()) {
                MyListButton.setMyListButtonShouldRefresh(false)
                PosterSecondaryFavoriteListWidget.Companion.setMyListButtonShouldReload(false)
                refresh(true)
            }
        }
    }

    override fun onBackPressed() {
        // Back is tracked after the default handling runs; if the loader fragment is still visible
        // afterwards, it is removed in a new transaction.
        val supportFragmentManager = supportFragmentManager
        super.onBackPressed()
        trackBackClick()
        if (getPageLoaderFragment().isVisible) {
            supportFragmentManager.beginTransaction().remove(getPageLoaderFragment()).commit()
        }
    }

    override fun refresh(forceWholePageRefresh: Boolean) {
        // Because the request lives in the companion, removing SELECTED_TAB_INDEX here also
        // affects every later refresh that uses it.
        pageLoadRequest?.getExtras()?.remove("SELECTED_TAB_INDEX")
        // With no stored request, only onNewIntent runs.
        if (pageLoadRequest != null) {
            getPageLoaderFragment().loadPage(pageLoadRequest!!, forceWholePageRefresh)
        }
        onNewIntent(intent)
    }

    private fun setupToolbar() {
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.my_list))
        }
        (getToolbar() as LunaToolbar?)?.apply {
            setNavigationContentDescription(this@MyListActivity.resources.getString(R.string.back_button_text))
            setNavigationOnClickListener { onNavigationClicked() }
        }
    }

    /**
     * Unlike onBackPressed, this finishes the host activity directly and skips the default back
     * handling; both send the same click event.
     */
    private fun MyListActivity.onNavigationClicked() {
        trackBackClick()
        getHostActivity().finish()
    }

    private fun trackBackClick() {
        // A navigation click whose name and destination are both the back-button value, labelled
        // with the account component value.
        eventTracker.trackClickEvent(
            ClickEvent(
                clickName = ClickType.BACKBUTTON.getClickValue(),
                destinationId = ClickType.BACKBUTTON.getClickValue(),
                showLabel = ComponentType.ACCOUNT.getComponentValue(),
                isNavigationClick = true
            )
        )
    }

    companion object {
        /**
         * Held in the companion, so one request is shared across instances; start replaces it.
         */
        private var pageLoadRequest: PageLoadRequest? = null

        /**
         * A later call overwrites the request for every open instance, so an older MyListActivity
         * refreshes with the newest request.
         */
        internal fun start(context: Context, pageLoadRequest: PageLoadRequest) {
            context.startActivity(IntentFactory.createIntent(MyListActivity::class.java, context, pageLoadRequest))
            // Stored after startActivity is called; the activity reads it in refresh.
            Companion.pageLoadRequest = pageLoadRequest
        }
    }
}
