/*
 * A search screen that sends search-bar text to SearchViewModel and hosts a child
 * LunaPageLoaderFragment that loads the result pages. Each fragmentRequests emission either adds
 * that loader or re-attaches its observers. The loader's pageState then drives the progress bar,
 * the visibility of the results container, recycler padding, the scroll listener, and the first
 * subscription to pageResults, whose results go back into the view model. The flags keyboardOpen,
 * searchClosing and initialLoad are shared by the keyboard, touch and text callbacks to decide
 * visibility. The binding is only usable between onCreateView and onDestroyView.
 */
package com.veltavo.tve.presentation.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.luna.mobile.presentation.LunaPageLoaderFragment
import com.veltavo.luna.presentation.models.PlayerState
import com.veltavo.luna.presentation.models.PlaybackProgressInteractor
import com.veltavo.luna.presentation.navigation.FlaggedItem
import com.veltavo.tve.KeyboardUtils
import com.veltavo.tve.KeyboardVisibilityListener
import com.veltavo.tve.databinding.SearchBinding
import com.veltavo.tve.presentation.fragments.utils.ClickTracker
import com.veltavo.tve.presentation.utils.DeviceUtils
import com.veltavo.tve.presentation.utils.NetworkUtils
import com.veltavo.tve.presentation.viewmodel.SearchViewModel
import com.veltavo.tve.ui.components.models.SearchBarModel
import kotlin.math.abs
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchFragment : TrackedFragment() {

    private val searchViewModel: SearchViewModel by viewModel()
    /**
     * Non-null only between onCreateView and onDestroyView, so requireBinding throws a
     * NullPointerException if it is called outside that window.
     */
    private var binding: SearchBinding? = null

    /**
     * Makes sure scrollListener is added to pageRecycler at most once, on the first PlayingState.
     */
    private var scrollListenerAttached = false

    /**
     * Assigned by createScrollListener inside observeViewModel, which runs before any page state
     * can be observed and read it.
     */
    private lateinit var scrollListener: RecyclerView.OnScrollListener

    /**
     * Set by the keyboard toggle listener and cleared by closeSearchView; the touch handlers and
     * the visibility rules read it.
     */
    private var keyboardOpen = false

    /**
     * Set by the close action so that the next query change uses resolveCloseVisibility;
     * onSearchTextChanged clears it after that one use.
     */
    private var searchClosing = false

    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Becomes true when pageResults first emits; while it is false, each PlayingState calls
     * loadSearchResultsObserver.
     */
    private var resultsLoaded = false

    /**
     * Cleared in onDestroyView so the next view's observers are attached again on the next
     * fragment request.
     */
    private var pageObserversAttached = false

    /**
     * Set by a submitted non-empty search and cleared by the next PlayingState; while set, it
     * forces the progress bar and results container on and keeps the container hidden while
     * typing.
     */
    private var initialLoad = false

    private fun requireBinding(): SearchBinding =
        binding!!

    // region Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Applied before inflation so the inflated views resolve their attributes against the
        // search style.
        applySearchTheme()

        binding = SearchBinding.inflate(inflater, container, false)

        return requireBinding().root
    }

    override fun onDestroyView() {
        // The view is already out of the window here; the listener sits on the window's observer.
        KeyboardUtils.removeKeyboardListener(activity?.window?.decorView, keyboardListener)
        // Nulled so the next view registers a fresh listener instead of keeping one for a removed
        // view.
        keyboardListener = null
        pageObserversAttached = false
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        activity?.lifecycleScope?.launchWhenCreated {
            observeSearchActions()
        }
    }

    // endregion

    // region ViewModel Observers

    private fun observeViewModel() {
        // Clears the view model state before any of the observers below are registered.
        searchViewModel.resetState()

        searchViewModel.toolbarHeightChanges().observe(viewLifecycleOwner) {
            // The emitted value is ignored; the margin is always read from the toolbar_height
            // dimension.
            setBottomMarginValue(resources.getDimensionPixelSize(R.dimen.toolbar_height))
        }

        requireBinding().searchBar.bind(
            SearchBarModel(
                searchHintText = getString(R.string.search_hint),
                onQueryChange = { onSearchTextChanged(it.toString()) },
                onCloseAction = { closeSearchView() },
            ),
        )

        setupSearchKeyListeners()
        // Must run before the page state observer can add scrollListener, since the property is
        // lateinit.
        createScrollListener()

        observeLunaFragmentState()
        observeErrors()

        // view is non-null here because this runs from onViewCreated.
        setupKeyboardListener()

        observeAppBarOffset()

        setupSearchTouchListener()
    }

    private fun loadSearchResultsObserver() {
        findPageLoaderFragment()?.pageResults()?.observe(viewLifecycleOwner) {
            resultsLoaded = true
            // Skips pushing results that equal the ones the view model already holds.
            if (it != searchViewModel.currentSearchResults()) {
                searchViewModel.setSearchResults(it)
            }
        }
    }

    private fun observePageLoadState() {
        pageObserversAttached = true
        findPageLoaderFragment()?.pageState()?.observe(viewLifecycleOwner) { state ->
            setBottomMarginValue(0)
            searchViewModel.updatePageLoadState(state)
            handlePageLoadStateChange(state)
            applyRecyclerPadding()
            if (!scrollListenerAttached && state is PlayerState.PlayingState) {
                view?.findViewById<RecyclerView>(R.id.pageRecycler)
                    ?.addOnScrollListener(scrollListener)
                scrollListenerAttached = true
            }
            if (state is PlayerState.PlayingState && !resultsLoaded) {
                loadSearchResultsObserver()
            }
        }
        // Refresh requests are only observed once the loader exists, because this call sits inside
        // the page state setup.
        observePageUpdates()
    }

    private fun observePageUpdates() {
        searchViewModel.pageUpdates().observe(viewLifecycleOwner) { request ->
            applyRecyclerPadding()
            if (searchViewModel.shouldRefreshPages()) {
                findPageLoaderFragment()?.loadPage(request, true)
            }
        }
    }

    private fun observeErrors() {
        searchViewModel.errorMessages().observe(viewLifecycleOwner) { message ->
            if (message.isEmpty()) {
                requireBinding().searchErrorText.isFocusable = false
                requireBinding().searchErrorText.visibility = View.GONE
            } else {
                requireBinding().searchErrorText.isFocusable = true
                requireBinding().searchErrorText.text =
                    getString(R.string.error_description_search, message)
                searchViewModel.setErrorText(requireBinding().searchErrorText.text.toString())
            }
        }
        searchViewModel.errorVisibility().observe(viewLifecycleOwner) { shouldHide ->
            requireBinding().searchErrorText.isFocusable = !shouldHide
            requireBinding().searchErrorText.visibility =
                if (shouldHide) View.GONE else View.VISIBLE
        }
        // Each reset expands the app bar, jumps the recycler to position 0 and installs the page
        // touch listeners again.
        searchViewModel.scrollResets().observe(viewLifecycleOwner) {
            scrollRecyclerToTop()
            view?.findViewById<RecyclerView>(R.id.pageRecycler)?.layoutManager?.scrollToPosition(0)
            setupPageListeners()
        }
    }

    // endregion

    // region UI Logic

    private fun closeSearchView() {
        // Read by onSearchTextChanged, so the text change caused by closing uses the close
        // visibility rule.
        searchClosing = true
        keyboardOpen = false
        ClickTracker.hideKeyboard(requireView(), requireActivity())
        searchViewModel.setCloseLabel(getString(R.string.close))
    }

    private fun onSearchTextChanged(searchString: CharSequence) {
        if (searchClosing) {
            requireBinding().searchResultsContainer.visibility =
                searchViewModel.resolveCloseVisibility(keyboardOpen)
            searchClosing = false
        } else {
            requireBinding().searchResultsContainer.visibility =
                if (!initialLoad && searchViewModel.isSearchLoading()) {
                    searchViewModel.resolveVisibility(keyboardOpen, searchString.toString())
                } else {
                    View.GONE
                }
        }

        // The query is forwarded on every change, whichever visibility branch ran.
        searchViewModel.updateSearchQuery(searchString.toString())
    }

    // endregion

    // region Scroll & Offset

    private fun observeAppBarOffset() {
        requireBinding().apply {
            appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
                val progress = 1.0f - abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
                toolbarBackground.root.alpha = progress
            }
        }
    }

    private fun setBottomMarginValue(bottomMargin: Int) {
        (requireBinding().searchResultsContainer.layoutParams as LinearLayout.LayoutParams).apply {
            this.bottomMargin = bottomMargin
            requireBinding().searchResultsContainer.layoutParams = this
        }
    }

    private fun createScrollListener() {
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Hides the keyboard as soon as the user starts dragging the results.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ClickTracker.hideKeyboard(requireView(), requireActivity())
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupSearchTouchListener() {
        requireBinding().searchOverlay.setOnTouchListener { _, _ ->
            onSearchOverlayTouched()
        }
    }

    private fun onSearchOverlayTouched(): Boolean {
        // Both branches return false, so the overlay never consumes the touch and the views below
        // still receive it.
        if (keyboardOpen) {
            ClickTracker.hideKeyboard(requireView(), requireActivity())
            return false
        }
        return false
    }

    private fun observeSearchActions() {
        getNavigationHost()?.searchActions()?.observe(viewLifecycleOwner) { searchAction ->
            val searchBar = requireBinding().searchBar
            // Tells the view model whether the IME action was a search.
            searchViewModel.onSearchAction(searchAction.actionId == EditorInfo.IME_ACTION_SEARCH)

            val searchText = searchBar.searchString.toString().trim()
            searchBar.searchString = ""
            // The text is trimmed first, so a blank entry such as "  " clears the bar but leaves
            // initialLoad unset.
            if (searchText.isNotEmpty()) {
                initialLoad = true
            }
        }
    }

    private fun setupKeyboardListener() {
        view?.let { view ->
            keyboardListener = KeyboardUtils.addKeyboardToggleListener(
                view,
                object : KeyboardVisibilityListener {
                    override fun onKeyboardVisibilityChanged(isOpen: Boolean) {
                        keyboardOpen = isOpen
                        val currentBinding = requireBinding()
                        // Visibility is recomputed on each keyboard toggle from the bar's current
                        // text.
                        currentBinding.searchResultsContainer.visibility =
                            searchViewModel.resolveVisibility(
                                isOpen = keyboardOpen,
                                text = currentBinding.searchBar.searchString.toString(),
                            )
                    }
                },
            )
        }
    }

    // endregion

    // region Luna Fragment

    private fun observeLunaFragmentState() {
        searchViewModel.fragmentRequests().observe(viewLifecycleOwner) {
            // With no loader, one is added and its commit callback attaches the observers; if the
            // loader survives but the flag was reset by onDestroyView, only the observers are
            // attached again.
            if (childFragmentManager.findFragmentByTag(LUNA_FRAGMENT_TAG) == null) {
                addLunaPageLoader()
            } else if (!pageObserversAttached) {
                observePageLoadState()
            }
        }
    }

    private fun addLunaPageLoader() {
        val fragment = LunaPageLoaderFragment()
        // The loader's endpoint is fixed to the query as it stands when the loader is created.
        fragment.arguments = PlaybackProgressInteractor(
            endpoint = searchViewModel.currentQuery(),
            responseFormat = true,
        ).toBundle()

        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, LUNA_FRAGMENT_TAG)
            .runOnCommit {
                // Runs after the commit, so findPageLoaderFragment can already find the child by
                // its tag.
                observePageLoadState()
            }
            .commit()
    }

    // endregion

    // region Helpers

    private fun applySearchTheme() {
        activity?.theme?.applyStyle(R.style.AppThemeSearchPage, true)
    }

    private fun showErrorMessage() {
        var errorString = getString(R.string.error_default_message)
        // The headers are fixed English strings, while the descriptions come from resources;
        // having no network switches both to the connection variant.
        var header = "Device Connection Error"
        context?.let {
            if (!NetworkUtils.isConnected(it)) {
                errorString = getString(R.string.error_technical_issue)
                header = "Internet connection error"
            }
        }

        searchViewModel.showError(header = header, errorDesc = errorString)
    }

    private fun findPageLoaderFragment(): LunaPageLoaderFragment? =
        childFragmentManager.findFragmentByTag(LUNA_FRAGMENT_TAG) as? LunaPageLoaderFragment

    private fun getNavigationHost(): FlaggedItem? {
        // Returns null when the activity is not a LunaMainActivity or its navigator is not a
        // FlaggedItem, in which case no search actions are observed.
        return (activity as? LunaMainActivity)?.getNavigator() as? FlaggedItem
    }

    private fun scrollRecyclerToTop() {
        requireBinding().appBarLayout.setExpanded(true, true)
    }

    private fun setupPageListeners() {
        view?.findViewById<RecyclerView>(R.id.pageRecycler)?.setOnTouchListener { _, _ ->
            onPageRecyclerTouched()
        }

        view?.findViewById<RecyclerView>(R.id.pageRecycler)?.addOnItemTouchListener(
            object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    // Intercepting while the keyboard is open takes the gesture away from the
                    // items and sends it to onTouchEvent, which hides the keyboard.
                    return keyboardOpen  // Return true to intercept when keyboard is open
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    if (keyboardOpen) {
                        ClickTracker.hideKeyboard(requireView(), requireActivity())
                    }
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            },
        )
    }

    private fun onPageRecyclerTouched(): Boolean {
        if (keyboardOpen) {
            ClickTracker.hideKeyboard(requireView(), requireActivity())
        }
        // Returns false so the recycler still handles the touch after the keyboard is hidden.
        return false
    }

    private fun handlePageLoadStateChange(pageLoadState: PlayerState) {
        when (pageLoadState) {
            PlayerState.IdleState -> {
                // No-op
            }

            is PlayerState.ProgressState -> {
                // The progress bar shows for a submitted search, or whenever the view model does
                // not report a search as loading.
                if (initialLoad || !searchViewModel.isSearchLoading()) {
                    requireBinding().progressBarSearch.visibility = View.VISIBLE
                }
            }

            is PlayerState.PlayingState -> {
                // A load with zero items that was not submitted leaves the container's visibility
                // as it was; clearing initialLoad here ends the forced-visible case.
                if (initialLoad || pageLoadState.count() > 0) {
                    requireBinding().searchResultsContainer.visibility = View.VISIBLE
                    initialLoad = false
                }
                // The progress bar is hidden on every PlayingState, whatever the count.
                requireBinding().progressBarSearch.visibility = View.GONE
            }

            is PlayerState.ErrorState -> {
                showErrorMessage()
            }
        }
    }

    private fun setupSearchKeyListeners() {
        requireBinding().searchBar.searchTextView.setOnKeyListener { _, keyCode, event ->
            handleSearchKey(keyCode, event)
        }

        requireBinding().searchBar.searchCloseButton.setOnKeyListener { _, keyCode, event ->
            handleCloseKey(keyCode, event)
        }
    }

    private fun handleSearchKey(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Pressing D-pad down in the text field moves focus to the close button when it is
            // visible, otherwise to searchFocusTarget; the key is consumed either way.
            if (requireBinding().searchBar.searchCloseButton.visibility == View.VISIBLE) {
                requireBinding().searchBar.searchCloseButton.requestFocus()
            } else {
                requireBinding().searchFocusTarget.requestFocus()
            }
            return true
        }
        return false
    }

    private fun handleCloseKey(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Pressing D-pad down on the close button always moves focus to searchFocusTarget and
            // consumes the key.
            requireBinding().searchFocusTarget.requestFocus()
            return true
        }
        return false
    }

    private fun applyRecyclerPadding() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.pageRecycler)
        recyclerView?.apply {
            // 16dp of top padding and 40dp of bottom padding are converted to pixels on each call;
            // clipToPadding false lets items scroll into the padded area.
            val topPadding = DeviceUtils.dpToPx(16f, context).toInt()
            val bottomPadding = DeviceUtils.dpToPx(40f, context).toInt()

            setPadding(0, topPadding, 0, bottomPadding)
            clipToPadding = false
        }
    }

    // endregion

    companion object {
        private const val LUNA_FRAGMENT_TAG = "luna_fragment_tag"
    }
}
