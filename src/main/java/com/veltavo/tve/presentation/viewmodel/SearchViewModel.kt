/*
 * Holds the search screen's state across view recreation. updateSearchQuery turns typed text into
 * a page load request for the search route plus a fragment request. The page loader reports its
 * state back through updatePageLoadState, and the view pulls one-shot refresh flags, visibility
 * and error text. resetState returns the fields and error state to the empty start but leaves the
 * published requests as they are.
 */
package com.veltavo.tve.presentation.viewmodel

import android.net.Uri
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.presentation.models.PlayerState
import com.veltavo.luna.templateengine.PageLoadRequest
import com.veltavo.luna.utils.LiveEvent

/**
 * The search screen's state: the typed query (trimmed) becomes a request for the search page with
 * that query; results show while there is a query, an empty query shows the empty state.
 */
class SearchViewModel : ViewModel() {

    /**
     * Always stored trimmed; empty until the first query.
     */
    private var query = ""
    private var pendingRefresh = false
    private var loading = false
    /**
     * Null until results arrive; a repeated query stops early only once they have.
     */
    private var results: List<CollectionItem>? = null

    private val toolbarHeight = MutableLiveData<Int>()
    private val pageRequests = MutableLiveData<PageLoadRequest>()
    private val fragmentRequests = LiveEvent<Unit>()
    private val errors = MutableLiveData<String>()
    /**
     * True means the error view is hidden: showError sets it false, while a playing state or
     * resetState sets it true.
     */
    private val errorHidden = MutableLiveData<Boolean>()
    private val scrollResets = LiveEvent<Unit>()

    /** The last error text shown and the close button's label, for accessibility announcements. */
    var errorText: String = ""
        private set
    var closeLabel: String = ""
        private set

    fun resetState() {
        query = ""
        pendingRefresh = false
        loading = false
        results = null
        errors.value = ""
        errorHidden.value = true
        toolbarHeight.value = 0
    }

    fun toolbarHeightChanges(): LiveData<Int> = toolbarHeight
    fun pageUpdates(): LiveData<PageLoadRequest> = pageRequests
    fun fragmentRequests(): LiveData<Unit> = fragmentRequests
    fun errorMessages(): LiveData<String> = errors
    fun errorVisibility(): LiveData<Boolean> = errorHidden
    fun scrollResets(): LiveData<Unit> = scrollResets

    /**
     * The query as a search route link: big cat gives /search?query=big%20cat, and an empty query
     * gives /search?query=.
     */
    fun currentQuery(): String = Uri.parse(SEARCH_ROUTE).buildUpon()
        .appendQueryParameter(QUERY_PARAMETER, query).build().toString()

    fun currentSearchResults(): List<CollectionItem>? = results

    fun setSearchResults(items: List<CollectionItem>) {
        results = items
    }

    /** A new query asks for the search page again; the same query (spaces aside) asks nothing. */
    fun updateSearchQuery(text: String) {
        val newQuery = text.trim()
        // Both must hold: the same trimmed text typed before any results exist still asks again.
        if (newQuery == query && results != null) return
        query = newQuery
        // An empty query is not marked loading, yet it still sends its request.
        loading = newQuery.isNotEmpty()
        pendingRefresh = true
        // The request goes to the loader's observers before a new observer may join and take it.
        pageRequests.value = PageLoadRequest(SEARCH_ROUTE, mapOf(QUERY_PARAMETER to newQuery))
        fragmentRequests.value = Unit
    }

    /** True once for each request not yet loaded. */
    fun shouldRefreshPages(): Boolean = pendingRefresh.also { pendingRefresh = false }

    fun isSearchLoading(): Boolean = loading

    fun updatePageLoadState(state: PlayerState) {
        // Only the progress state counts as loading; any other state ends it.
        loading = state is PlayerState.ProgressState
        if (state is PlayerState.PlayingState) errorHidden.value = true
    }

    /** Results show while there is a query to show them for. */
    fun resolveVisibility(isOpen: Boolean, text: String): Int =
        if (text.isNotBlank()) View.VISIBLE else View.GONE

    /** After a close the query is gone: the results hide. */
    fun resolveCloseVisibility(keyboardOpen: Boolean): Int = View.GONE

    fun onSearchAction(isSearch: Boolean) {
        // A false flag does nothing.
        if (isSearch) scrollResets.value = Unit
    }

    fun showError(header: String, errorDesc: String) {
        // Header and description are joined with a period: No connection and Check your network
        // give No connection. Check your network
        errors.value = "$header. $errorDesc"
        errorHidden.value = false
    }

    fun setErrorText(text: String) {
        errorText = text
    }

    fun setCloseLabel(label: String) {
        closeLabel = label
    }

    companion object {
        const val SEARCH_ROUTE = "/search"
        const val QUERY_PARAMETER = "query"
    }
}
