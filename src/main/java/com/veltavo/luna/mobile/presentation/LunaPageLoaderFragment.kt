/*
 * Owns one page: its request (from the route argument or from loadPage), the loaded page, its
 * component templates and the adapter that shows their renderers. A load subscribes to the
 * template engine. On success, each component's onItemsChanged is pointed at refresh, so later
 * item changes and collection reloads rebuild the renderer list and pageResults. The page state
 * moves from Idle to Progress, then to Playing with the item count or to Error. Scroll events feed
 * two LiveData streams that the adapter receives, and all subscriptions share one
 * CompositeDisposable, cleared on each new load and when the view goes.
 */
package com.veltavo.luna.mobile.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.luna.presentation.models.PlayerState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.dlfgo.R
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.presentation.models.PageEdge
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentTemplate
import com.veltavo.luna.templateengine.LunaComponent
import com.veltavo.luna.templateengine.PageLoadRequest
import com.veltavo.luna.templateengine.PageRequestListener
import com.veltavo.luna.templateengine.TemplateEngine
import com.veltavo.luna.templateengine.adapter.PageComponentAdapter
import com.veltavo.luna.templateengine.pagination.Paginator
import com.veltavo.tve.eventmanager.componenteventtriggers.ComponentEventTriggers
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import pageevents.PageEdgeEvent
import pageevents.PageScrollEvent
import pagination.PaginationRequestListener
import timber.log.Timber

/**
 * Loads the page at its route through the template engine and lists the page's components, one
 * row a renderer. Reaching the list's end (less the pagination offset), by a scroll or in a list
 * too short to scroll, asks paginated components for their next page. Item clicks are reported to
 * the click trackers, then go to the host activity when it is a [Host].
 */
class LunaPageLoaderFragment : Fragment(), KoinComponent {

    /** The activity showing the page: told of loaded pages and clicked items. */
    interface Host {
        fun onPageLoaded(page: TemplateEngine.Page, content: RecyclerView)
        fun onItemClicked(item: CollectionItem)
    }

    /**
     * Resolved from Koin lazily, on first use.
     */
    private val lunaSdk: LunaSDK by inject()
    private val eventTriggers: ComponentEventTriggers by inject()
    private val disposables = CompositeDisposable()
    /**
     * Posted only by the scroll listener; the adapter gets both streams when it is built.
     */
    private val pageEdges = MutableLiveData<PageEdgeEvent>()
    private val pageScrolls = MutableLiveData<PageScrollEvent>()
    /**
     * Empty until a page loads, so a refresh before that lists nothing.
     */
    private var components: List<ComponentTemplate> = emptyList()
    private lateinit var adapter: PageComponentAdapter
    private lateinit var list: RecyclerView
    private lateinit var message: TextView

    /** The page's request: the route argument's, or the last one [loadPage] was given. */
    private var request: PageLoadRequest? = null

    /**
     * The stored request wins over the argument. The argument goes through endpointRequest, so its
     * query is dropped: "/shows?x=1" gives "/shows".
     */
    val route: String?
        get() = request?.route ?: arguments?.getString(ARG_ROUTE)?.let { endpointRequest(it).route }

    private val pageResults = MutableLiveData<List<CollectionItem>>()
    /**
     * Idle until the first load starts.
     */
    private val pageState = MutableLiveData<PlayerState>(PlayerState.IdleState)

    /** All items of the shown page, in order; set again whenever a component's items change. */
    fun pageResults(): LiveData<List<CollectionItem>> = pageResults

    fun pageState(): LiveData<PlayerState> = pageState

    /**
     * Null until the first successful load; loadPage uses it to judge whether an equal request has
     * been shown.
     */
    var page: TemplateEngine.Page? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.luna_page_loader, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = view.findViewById(R.id.pageRecycler)
        message = view.findViewById(R.id.page_message)
        val templateEngine = lunaSdk.getTemplateEngine()
        // Hands each paginated component's request for its next page to the engine's paginator.
        val paginator = object : PaginationRequestListener {
            override fun requestPage(lunaComponent: LunaComponent, requestType: Paginator.RequestType) =
                templateEngine.paginator.requestPage(lunaComponent, requestType)
        }
        // A component's request reloads all of the page's collections, then rebuilds the list. It
        // is held in disposables, so a new page load drops a reload still running.
        val pageRequestListener = PageRequestListener { request ->
            disposables.add(
                templateEngine.reloadCollections(components, request)
                    .subscribe({ refresh() }, { showError(it) })
            )
        }
        // Built anew with each view, against the view's lifecycle owner. A click goes to the event
        // triggers first, then to the activity; an activity that is not a Host gets nothing.
        adapter = PageComponentAdapter(
            context = requireContext(),
            lifecycleOwner = viewLifecycleOwner,
            clickListener = ComponentRenderer.ClickListener { _, item, _ ->
                eventTriggers.triggerCollectionItemEvent(item)
                (activity as? Host)?.onItemClicked(item)
            },
            titleClickListener = ComponentRenderer.TitleClickListener { },
            focusListener = ComponentRenderer.FocusListener { _, _ -> },
            pageEdgeReachedObservable = pageEdges,
            pageScrollObservable = pageScrolls,
            paginationRequestListener = paginator,
            pageRequestListener = pageRequestListener,
            pageScrollController = { position -> list.scrollToPosition(position) },
            componentRefreshController = ComponentRenderer.RefreshController { refresh() },
            viewModelStoreOwner = this,
            componentBoundCallback = { }
        )
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // After this, the waiting request (or else the argument's) is loaded in full. With
        // neither, nothing loads and the state stays Idle.
        list.addOnScrollListener(edgeListener(templateEngine))
        (request ?: arguments?.getString(ARG_ROUTE)?.let(::endpointRequest))
            ?.let { loadPage(it, forceWholePageRefresh = true) }
    }

    /**
     * Loads the page of [pageLoadRequest]; before the view exists the request waits for it. The
     * shown page is loaded again only when [forceWholePageRefresh] is set.
     */
    fun loadPage(pageLoadRequest: PageLoadRequest, forceWholePageRefresh: Boolean) {
        // Same means equal to the stored request while some page is loaded; before any page has
        // loaded, even an equal request is loaded again.
        val sameRequest = pageLoadRequest == request && page != null
        // Stored even without a view, so onViewCreated can load it later.
        request = pageLoadRequest
        // With no view, the request waits; a same request without the force flag keeps the shown
        // page.
        if (view == null || (sameRequest && !forceWholePageRefresh)) return
        loadPage(lunaSdk.getTemplateEngine(), pageLoadRequest)
    }

    private fun edgeListener(templateEngine: TemplateEngine) = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            pageScrolls.value = PageScrollEvent(dy, first, last)
            // With no pagination config the offset is 0, and only the last row counts as the end.
            val offset = templateEngine.paginationConfig?.paginationOffsetFromBottom ?: 0
            // End needs a downward scroll or a list that cannot scroll further down, plus a last
            // visible row within offset of the end: with 20 rows and offset 3, rows 16 to 19
            // qualify. RecyclerView also calls onScrolled with dy 0 after a layout, which lets a
            // list too short to scroll still report its end.
            if ((dy > 0 || !recyclerView.canScrollVertically(1)) && last >= adapter.itemCount - 1 - offset) {
                pageEdges.value = PageEdgeEvent(PageEdge.End)
            } else if (first == 0) {
                pageEdges.value = PageEdgeEvent(PageEdge.Start)
            }
        }
    }

    private fun loadPage(templateEngine: TemplateEngine, pageLoadRequest: PageLoadRequest) {
        message.setText(R.string.page_loading)
        message.visibility = View.VISIBLE
        pageState.value = PlayerState.ProgressState
        // Clearing drops the earlier load and any collection reload still running, so a slow
        // earlier result cannot replace this page.
        disposables.clear()
        disposables.add(
            templateEngine.loadPage(pageLoadRequest).subscribe(
                { loaded ->
                    page = loaded
                    components = loaded.components
                    // From now on, an item change in any component rebuilds the whole list.
                    components.forEach { component -> component.onItemsChanged = { refresh() } }
                    refresh()
                    // Counts the bound items of every component: components with 4, 0 and 6 items
                    // give PlayingState(10).
                    pageState.value = PlayerState.PlayingState(loaded.components.sumOf { it.boundData.size })
                    (activity as? Host)?.onPageLoaded(loaded, list)
                },
                { showError(it) }
            )
        )
    }

    /** Lists the renderers of components that have items; the empty state shows when none has. */
    private fun refresh() {
        // Calls made after the view is gone, such as from onItemsChanged, are ignored.
        if (view == null) return
        // Components without items are left out; each remaining component adds all of its
        // renderers, in order.
        val renderers = components.filter { it.boundData.isNotEmpty() }.flatMap { it.renderers }
        adapter.componentRenderers = renderers
        pageResults.value = components.flatMap { it.boundData }
        // The empty text replaces the loading text even when it ends up hidden.
        message.setText(R.string.page_empty)
        // Defaults to true when the arguments or the flag are absent.
        val showEmptyState = arguments?.getBoolean(ARG_SHOW_EMPTY_STATE, true) ?: true
        message.visibility = if (renderers.isEmpty() && showEmptyState) View.VISIBLE else View.GONE
    }

    private fun showError(error: Throwable) {
        // Logged even without a view, but shown only with one; an error without a message shows
        // empty text in the template.
        Timber.e(error, "Page %s failed", route)
        if (view == null) return
        message.text = getString(R.string.page_error, error.message.orEmpty())
        message.visibility = View.VISIBLE
        pageState.value = PlayerState.ErrorState(error)
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container usable for the subscriptions of a view
        // created again.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val ARG_ROUTE = "route"
        const val ARG_SHOW_EMPTY_STATE = "show_empty_state"

        /** The request of an endpoint: its path is the route, its query the parameters. */
        fun endpointRequest(endpoint: String): PageLoadRequest {
            // "/shows?genre=drama&page=" gives route "/shows" with genre mapped to "drama" and
            // page to ""; a repeated key keeps its first value, and with no path the whole
            // endpoint is the route.
            val uri = android.net.Uri.parse(endpoint)
            val parameters = uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
            return PageLoadRequest(uri.path ?: endpoint, parameters)
        }

        /**
         * The route is stored raw; the route property and onViewCreated parse it with
         * endpointRequest.
         */
        fun newInstance(route: String) = LunaPageLoaderFragment().apply {
            arguments = Bundle().apply { putString(ARG_ROUTE, route) }
        }
    }
}
