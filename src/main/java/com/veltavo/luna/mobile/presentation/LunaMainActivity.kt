/*
 * Hosts one page container. Every navigation (nav bar button, clicked item, home, the intent's
 * route) ends in showPage, which puts a new page loader for the route in the container. Search
 * takes the container's place with a SearchFragment. The loader calls back through Host when its
 * page loads, and the activity hands that page to the toolbar and, for shows pages, to the
 * data-state presenter. Picture-in-picture runs through the activity-scoped PipViewModel: the
 * activity applies its actions to the window and writes back whether the window is in that mode.
 */
package com.veltavo.luna.mobile.presentation

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import androidx.lifecycle.ViewModelProvider
import com.veltavo.luna.mobile.presentation.viewmodel.PipViewModel
import android.os.Bundle
import android.widget.EditText
import androidx.lifecycle.LiveData
import com.veltavo.luna.presentation.navigation.FlaggedItem
import com.veltavo.luna.utils.LiveEvent
import com.veltavo.tve.presentation.fragments.SearchFragment
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.veltavo.dlfgo.R
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.templateengine.TemplateEngine
import com.veltavo.tve.deeplink.DeeplinkRoute
import com.veltavo.tve.presentation.activities.AuthLauncherActivity
import com.veltavo.luna.domain.models.NavBarItem
import com.veltavo.tve.presentation.PartnerLogoHandler
import com.veltavo.tve.presentation.views.MainActivityToolbar
import com.veltavo.tve.ui.components.presenters.ShowsDataStatePresenter
import com.veltavo.tve.ui.components.utils.CustomToast
import deeplink.DeepLinker
import org.koin.android.ext.android.inject

/**
 * The main screen: a nav bar of the preloaded navigation links and the page of the selected link
 * (the home link's first). A link opens its page in place, Back returns to the page before. A deep
 * link the app was opened with is routed from here once the screen is up.
 */
class LunaMainActivity : BaseActivity(), LunaPageLoaderFragment.Host {

    /**
     * Each dependency is resolved from Koin lazily, on first use.
     */
    private val lunaSdk: LunaSDK by inject()
    private val deepLinker: DeepLinker by inject()
    private val partnerLogoHandler: PartnerLogoHandler by inject()
    private val showsDataStatePresenter: ShowsDataStatePresenter by inject()
    private val deeplinkRoutes: List<DeeplinkRoute> by inject()

    /**
     * Pages reach the search actions through this object: onSearchAction wraps the id and posts it
     * to the stream that searchActions returns.
     */
    private val navigator = object : FlaggedItem {
        private val actions = LiveEvent<FlaggedItem.SearchAction>()
        override fun searchActions(): LiveData<FlaggedItem.SearchAction> = actions
        override fun onSearchAction(actionId: Int) {
            actions.value = FlaggedItem.SearchAction(actionId)
        }
    }

    /** The navigator the pages talk to. */
    fun getNavigator(): Any = navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_luna_main)
        // Built on every creation, including after a configuration change, because the buttons are
        // added in code and are not in the inflated layout.
        bindNavBar()
        // Only a fresh start shows a first page; after recreation the fragment manager restores
        // the page and its back stack itself.
        if (savedInstanceState == null) {
            // Route order is the intent's EXTRA_ROUTE, then the preloaded home link's route, then
            // DEFAULT_ROUTE. The first page stays off the back stack, so Back from it leaves the
            // screen.
            val route = intent.getStringExtra(EXTRA_ROUTE)
                ?: lunaSdk.getNavigationFeature().getPreloadedLink(HOME_LINK)?.route
                ?: DEFAULT_ROUTE
            showPage(route, addToBackStack = false)
        }
        // Runs on every creation, after the first page is queued. Only the first route whose
        // matches accepts the link opens it; with no link or no match, nothing happens.
        deepLinker.take()?.let { link -> deeplinkRoutes.firstOrNull { it.matches(link) }?.open(this, link) }
        // A page's player gives the window its picture-in-picture buttons; with them, leaving the
        // app enters picture-in-picture (Android 12 on).
        pipViewModel.getRemoteActions().observe(this) { actions ->
            val params = PictureInPictureParams.Builder().setActions(actions)
            // Auto-enter exists only from Android 12 (S) on. It is on only while there are
            // actions, so a page without them does not enter picture-in-picture when the user
            // leaves.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) params.setAutoEnterEnabled(actions.isNotEmpty())
            // Set again on every change of the actions, replacing the window's earlier params.
            setPictureInPictureParams(params.build())
        }
    }

    /** The page's player is told when the window enters or leaves picture-in-picture. */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        pipViewModel.setRemoteActionsEnabled(isInPictureInPictureMode)
    }

    /**
     * A getter, but ViewModelProvider returns the same activity-scoped instance on each call, so
     * every reader in this activity shares one PipViewModel.
     */
    private val pipViewModel: PipViewModel
        get() = ViewModelProvider(this)[PipViewModel::class.java]

    fun navigateToHome() = openHome()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The toolbar goes first. isAppExiting is true when the back stack is empty, meaning the
        // default Back would leave the screen. The default runs only when the toolbar returns
        // false.
        if (!toolbar.onBackPressed(isAppExiting = supportFragmentManager.backStackEntryCount == 0)) super.onBackPressed()
    }

    /**
     * Falls back to DEFAULT_ROUTE when no home link is preloaded; openRoute then skips it if that
     * page is already shown.
     */
    fun openHome() = openRoute(lunaSdk.getNavigationFeature().getPreloadedLink(HOME_LINK)?.route ?: DEFAULT_ROUTE)

    fun openRoute(route: String) {
        // Compares against the shown page's route, so tapping the current link again stacks no
        // second copy. While search is shown, current is null and any route opens.
        val current = supportFragmentManager.findFragmentById(R.id.page_container) as? LunaPageLoaderFragment
        if (current?.route != route) showPage(route, addToBackStack = true)
    }

    private val toolbar: MainActivityToolbar
        get() = findViewById(R.id.main_toolbar)

    /**
     * The partner name seen at the last resume; null when there was none.
     */
    private var shownPartner: String? = null

    /** Back from a sign-in that linked a TV provider, a toast names the provider. */
    override fun onResume() {
        super.onResume()
        partnerLogoHandler.update()
        val partner = partnerLogoHandler.partnerName()
        // The toast shows only for a change to a non-null name. Resuming again with the same
        // partner shows nothing, while a sign-out (null) followed by a sign-in shows it again.
        if (partner != null && partner != shownPartner) {
            CustomToast(this, getString(R.string.signed_in_with, partner)).show()
        }
        shownPartner = partner
    }

    private fun bindNavBar() {
        val navBar = findViewById<LinearLayout>(R.id.nav_bar)
        // Links that are not preloaded are skipped, so the bar shows the ones found in NAV_LINKS
        // order, followed by Search and Sign in.
        NAV_LINKS.mapNotNull { lunaSdk.getNavigationFeature().getPreloadedLink(it) }.forEach { link ->
            navBar.addView(Button(this).apply {
                text = link.title
                setOnClickListener {
                    openLink(link)
                    // The toolbar learns of the pick even when openRoute skips a page that is
                    // already shown.
                    toolbar.onNavBarItemSelected(NavBarItem(link.id, link.title, link.route))
                }
            })
        }
        navBar.addView(Button(this).apply {
            setText(R.string.search)
            setOnClickListener { openSearch(null) }
        })
        navBar.addView(Button(this).apply {
            setText(R.string.sign_in)
            setOnClickListener { startActivity(Intent(this@LunaMainActivity, AuthLauncherActivity::class.java)) }
        })
    }

    fun openLink(link: CollectionItem.Link) = openRoute(link.route)

    /** Shows search in place of the page, with [query] typed in when there is one. */
    fun openSearch(query: String?) {
        // Reuses a search already in the container. Otherwise it replaces the page, adds a back
        // stack entry named SEARCH and runs the transaction at once, so the fragment exists before
        // its view lifecycle is observed.
        val search = supportFragmentManager.findFragmentById(R.id.page_container) as? SearchFragment ?: SearchFragment().also {
            supportFragmentManager.beginTransaction().replace(R.id.page_container, it).addToBackStack(SEARCH).commit()
            supportFragmentManager.executePendingTransactions()
        }
        // A null or blank query only shows search.
        if (query.isNullOrBlank()) return
        // The text goes in once the search view exists (after this screen's onCreate at the start).
        search.viewLifecycleOwnerLiveData.observe(this) { owner ->
            if (owner != null) search.view?.findViewById<EditText>(R.id.search_text)?.setText(query)
        }
    }

    /**
     * Each page is a new loader fragment that carries only its route; its back stack entry is
     * named by that route.
     */
    private fun showPage(route: String, addToBackStack: Boolean) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.page_container, LunaPageLoaderFragment.newInstance(route))
            .apply { if (addToBackStack) addToBackStack(route) }
            .commit()
    }

    override fun onPageLoaded(page: TemplateEngine.Page, content: RecyclerView) {
        findViewById<TextView>(R.id.page_title).text = page.requestContext.pageTitle
        // Only routes starting with /shows report their count, which is the sum of bound items
        // over all components: components with 10 and 5 items report 15.
        if (page.requestContext.route.startsWith(SHOWS_ROUTE)) {
            showsDataStatePresenter.onDataLoaded(page.components.sumOf { it.boundData.size })
        }
        toolbar.onPageLoaded(page.requestContext, page.requestContext.route, content)
    }

    override fun onItemClicked(item: CollectionItem) {
        // An item without a route does nothing.
        item.route?.let { openRoute(it) }
    }

    /**
     * EXTRA_ROUTE is read in onCreate; HOME_LINK and the second NAV_LINKS entry are ids looked up
     * in the navigation feature's preloaded links.
     */
    companion object {
        const val EXTRA_ROUTE = "route"
        private const val SEARCH = "search"
        private const val SHOWS_ROUTE = "/shows"
        const val HOME_LINK = "app-home-link"
        const val DEFAULT_ROUTE = "/home"
        val NAV_LINKS = listOf(HOME_LINK, "app-shows-page-link")
    }
}
