/*
 * Connects the main activity's toolbar to page loads, nav bar selections and back presses. It
 * records the current page and nav state, sends Apptentive and tracker events, attaches a
 * ToolbarController to each page's RecyclerView and expands or collapses the parent AppBarLayout.
 * Both onPageLoaded and onNavBarItemSelected call toggleRefreshFlag, so handleReselect runs only
 * on every second call. handleReselect scrolls to the top when the same nav item was picked twice
 * in a row; otherwise it matches the app bar to the list's scroll position. Partner logo views are
 * bound after inflation and follow visibility streams from PartnerLogoHandler.
 */
package com.veltavo.tve.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.common.ContextUtils
import com.veltavo.dlfgo.R
import com.veltavo.luna.domain.models.NavBarItem
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.luna.presentation.LunaToolbar
import com.veltavo.luna.templateengine.RequestContext
import com.veltavo.tve.apptentive.ApptentiveTracker
import com.veltavo.tve.eventmanager.screeneventtriggers.BackPressClickEvent
import com.veltavo.tve.extensions.getLogoDescription
import com.veltavo.tve.extensions.getPartnerDescription
import com.veltavo.tve.extensions.setScreenName
import com.veltavo.tve.presentation.PartnerLogoHandler
import com.veltavo.tve.presentation.fragments.utils.ClickTracker
import com.veltavo.tve.presentation.views.toolbar.ToolbarController
import com.veltavo.tve.ui.components.models.PlaybackAction
import com.veltavo.tve.ui.components.presenters.ChannelPlaybackPresenter
import com.veltavo.tve.ui.components.presenters.ShowsDataStatePresenter
import com.veltavo.tve.ui.components.utils.ComponentType
import com.veltavo.tve.ui.components.views.loadImage
import com.google.android.material.appbar.AppBarLayout
import com.veltavo.tve.eventtracker.EventTracker
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MainActivityToolbar @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : LunaToolbar(context, attrs, defStyleAttr), KoinComponent {

	/**
	 * Resolved through Koin only on first access of the matching getter, not when the view is
	 * constructed.
	 */
	private val channelPlaybackPresenterLazy: Lazy<ChannelPlaybackPresenter> = inject()
	private val partnerLogoHandlerLazy: Lazy<PartnerLogoHandler> = inject()
	private val showsDataStatePresenterLazy: Lazy<ShowsDataStatePresenter> = inject()

	private val channelPlaybackPresenter: ChannelPlaybackPresenter
		get() = channelPlaybackPresenterLazy.value
	private lateinit var logoImage: AppCompatImageView
	private lateinit var logoText: AppCompatTextView
	/**
	 * Any title, null included, is replaced with an empty string.
	 */
	override fun setTitle(title: CharSequence?) {
		// Keeps the toolbar title empty
		super.setTitle("")
	}

	companion object

	private val partnerLogoHandler: PartnerLogoHandler
		get() = partnerLogoHandlerLazy.value
	private val showsDataStatePresenter: ShowsDataStatePresenter
		get() = showsDataStatePresenterLazy.value
	/**
	 * Set by updateNavState and read by handleReselect.
	 */
	private var sameItemSelected = false
	/**
	 * When true, the next toggleRefreshFlag call clears it and runs handleReselect.
	 */
	private var isRefreshing = false
	/**
	 * Null until a page loads, or when the page had no list; the scroll helpers then do nothing.
	 */
	private var contentView: RecyclerView? = null
	/**
	 * Replaced on each onPageLoaded with non-null content, and released and cleared in
	 * onPageDetached.
	 */
	private var toolbarController: ToolbarController? = null
	private val apptentiveLazy = inject<ApptentiveTracker>()
	private val tveApptentive: ApptentiveTracker
		get() = apptentiveLazy.value
	private val backPressClickEventLazy = inject<BackPressClickEvent>()
	private val eventTrackerLazy = inject<EventTracker>()
	private val backPressClickEvent: BackPressClickEvent
		get() = backPressClickEventLazy.value

	private fun scrollToTopAndExpand() {
		contentView?.layoutManager?.scrollToPosition(0)
		setAppBarExpanded(true, true)
	}

	/**
	 * contentView must be assigned before toggleRefreshFlag, because that call may reach
	 * handleReselect, which reads it.
	 */
	override fun onPageLoaded(requestContext: RequestContext?, targetPage: String, content: RecyclerView?) {
		super.onPageLoaded(requestContext, targetPage, content)
		setCurrentPage(targetPage)
		setupToolbarController(content, targetPage)
		this.contentView = content
		toggleRefreshFlag()
		setPageType(targetPage)
	}

	private fun setPageType(targetPage: String) {
		// Only paths starting with "/show" make the playback presenter load.
		if (targetPage.startsWith("/show")) {
			channelPlaybackPresenter.handleAction(PlaybackAction.LOAD)
		}
	}

	private fun sendApptentiveEvent(event: String) {
		tveApptentive.trackEvent(event)
	}

	override fun onPageDetached() {
		super.onPageDetached()
		toolbarController?.release()
		toolbarController = null
	}

	override fun onNavBarItemSelected(navBarItem: NavBarItem) {
		super.onNavBarItemSelected(navBarItem)
		// Matches on the item's display title. Tracking, nav state and the refresh toggle below
		// run for every item.
		when (navBarItem.title) {
			"Home" -> {
				sendApptentiveEvent("home_launched")
			}

			"Shows" -> {
				setScreenName(context, "Browse ${navBarItem.title}")
				if (showsDataStatePresenter.hasData()) {
					showsDataStatePresenter.setLoading(false)
					scrollToTopAndExpand()
				}
			}

			"Account" -> toolbarController?.bindContent(contentView)
			else -> {
				setScreenName(context, "")
			}
		}
		trackNavBarItem(navBarItem)
		updateNavState(navBarItem)
		toggleRefreshFlag()
	}

	override fun onBackPressed(isAppExiting: Boolean): Boolean {
		// Compares against "Home", which setCurrentPage sets for "/home" paths and updateNavState
		// sets from nav titles. Returns true to consume the press; on Home it returns false so the
		// caller handles it.
		return if (this.currentPageName != "Home") {
			backPressClickEvent.trigger(ComponentType.HOME.value)
			exitToHome()
			true
		} else {
			false
		}
	}

	/**
	 * Ids are only ever added here.
	 */
	private val visitedNavItems: HashSet<String> = HashSet()
	private var previousNavItemId: String = ""
	private var currentPageName: String = ""

	fun updateNavState(navBarItem: NavBarItem) {
		// Compares before previousNavItemId is overwritten. For example, previous "shows" and a
		// selected id of "Shows" gives true.
		sameItemSelected = previousNavItemId.equals(navBarItem.id, ignoreCase = true)
		visitedNavItems.add(navBarItem.id)
		previousNavItemId = navBarItem.id
		currentPageName = navBarItem.title
	}

	fun toSelectedPageKey(targetPage: String): String {
		var selectedPage = targetPage
		// The first match wins, so a page matching both the home and live values maps to
		// "home_selected". Any title containing "On Now" maps to "live_selected", and an unmatched
		// title is returned unchanged.
		selectedPage = when {
			targetPage.contains(ComponentType.HOME.value, ignoreCase = true) -> "home_selected"
			targetPage.contains(ComponentType.SHOWS.value, ignoreCase = true) -> "browse_selected"
			targetPage.contains(ComponentType.SEARCH.value, ignoreCase = true) -> "search_selected"
			targetPage.contains(ComponentType.ACCOUNT.value, ignoreCase = true) -> "account_selected"
			targetPage.contains("On Now", ignoreCase = true) || targetPage.contains(
				ComponentType.LIVE.value,
				ignoreCase = true,
			) -> "live_selected"

			else -> targetPage
		}
		return selectedPage
	}

	fun updateAppBarForScroll() {
		contentView?.let { rv ->
			if (!rv.canScrollVertically(-1)) {
				setAppBarExpanded(expanded = true, animate = false)
			} else {
				setAppBarExpanded(expanded = false, animate = false)
			}
		}
	}

	fun setCurrentPage(targetPage: String) {
		currentPageName = targetPage
		eventTrackerLazy.value.currentPage = EventTracker.Page(targetPage)
		// The tracker receives the raw path first. The name then becomes "Home" so that
		// onBackPressed treats the page as home.
		if (targetPage.startsWith("/home")) {
			sendApptentiveEvent("home_launched")
			currentPageName = "Home"
		}
	}

	fun handleReselect() {
		if (sameItemSelected) {
			scrollToTopAndExpand()
		} else {
			updateAppBarForScroll()
		}
	}

	/**
	 * Binds the partner logo image and text views and observes their visibility from PartnerLogoHandler.
	 * Must be called after inflate.
	 */
	fun bindLogos() {
		// Assigns the lateinit fields that the observers below read.
		logoImage = findViewById(R.id.affiliateLogo)
		logoText = findViewById(R.id.affiliateLogoText)

		// The context must be a LifecycleOwner, or this cast throws.
		partnerLogoHandler.logoVisibility().observe(context as LifecycleOwner) { visible ->
			if (visible) {
				logoImage.visibility = VISIBLE
				// A failed image load asks the handler to refresh.
				logoImage.loadImage(partnerLogoHandler.logoUrl(), onError = {
					partnerLogoHandler.refresh()
				})
				logoImage.contentDescription = getPartnerDescription(context, partnerLogoHandler.partnerName())
			} else {
				logoImage.visibility = GONE
			}
		}

		partnerLogoHandler.logoTextVisibility().observe(context as LifecycleOwner) { visible ->
			if (visible) {
				logoText.visibility = VISIBLE
				logoText.text = partnerLogoHandler.partnerName()
			} else {
				logoText.visibility = GONE
			}
		}
	}

	fun setupToolbarController(content: RecyclerView?, targetPage: String) {
		// With null content the existing controller is kept. Otherwise a new one takes the field;
		// "/live-now" pages use bindContent and all others use bindPage.
		if (content == null) {
			return
		}
		val controller = ToolbarController(this).also { this.toolbarController = it }
		if (targetPage.contains("/live-now")) {
			controller.bindContent(content)
		} else {
			controller.bindPage(content)
		}
	}

	fun exitToHome() {
		// Navigates only when the view's activity is a LunaMainActivity; any other activity is
		// ignored.
		when (val activity = ContextUtils.getActivity(this)) {
			is LunaMainActivity -> activity.navigateToHome()
		}
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		findViewById<View>(R.id.logo)?.apply {
			contentDescription = getLogoDescription(context)
			// A click navigates home, records the click and sends the back-press event with the
			// localized home string.
			setOnClickListener {
				when (val activity = ContextUtils.getActivity(this)) {
					is LunaMainActivity -> activity.navigateToHome()
				}
				ClickTracker.trackClick(it, ContextUtils.getActivity(this))
				backPressClickEvent.sendEvent(context.getString(R.string.home))
			}
		}
		// Runs after super.onFinishInflate so the logo child views can be found.
		bindLogos()
	}

	fun toggleRefreshFlag() {
		// For example, onPageLoaded sets the flag, then the next nav selection clears it and runs
		// handleReselect.
		if (!isRefreshing) {
			isRefreshing = true
		} else {
			isRefreshing = false
			handleReselect()
		}
	}

	fun setAppBarExpanded(expanded: Boolean, animate: Boolean) {
		(parent as? AppBarLayout)?.setExpanded(expanded, animate)
	}

	fun trackNavBarItem(navBarItem: NavBarItem) {
		// The event key comes from the nav title. For example, a title containing "On Now" sends
		// "live_selected".
		tveApptentive.trackEvent(toSelectedPageKey(navBarItem.title))
	}
}
