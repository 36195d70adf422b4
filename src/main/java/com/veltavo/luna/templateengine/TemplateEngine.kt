/*
 * Builds a Page on the io scheduler: buildPage fetches the page answer, makes each component from
 * its registered template and loads the first collection page of every non-async component. Back
 * on the main thread, loadPage then asks the paginator for the async ones. The renderer page
 * numbers and canPaginate flags that load keeps drive every later page.
 */
package com.veltavo.luna.templateengine

import com.veltavo.luna.data.api.LunaApi
import com.veltavo.luna.data.api.ModelParser
import com.veltavo.luna.data.api.ModelParser.string
import com.veltavo.luna.templateengine.pagination.Paginator
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import timber.log.Timber
import java.util.Collections
import java.util.WeakHashMap

/**
 * Builds pages from the backend's page answers: each component of a page is made by the template
 * registered for its template id and filled with the first page of its collection. Components of
 * async collections are shown first and filled once their collection arrives.
 */
class TemplateEngine(private val api: LunaApi) {

    /**
     * viewCount goes out as pageSize for components that have a paginated renderer.
     */
    data class PaginationConfig(val viewCount: Int, val paginationOffsetFromBottom: Int)

    /** A loaded page and its components, in the backend's order. */
    class Page(val requestContext: RequestContext, val components: List<ComponentTemplate>)

    /**
     * Registering an id again replaces its factory.
     */
    private val templates = linkedMapOf<String, (String) -> ComponentTemplate>()

    @Volatile
    private var asyncCollections: Set<String> = emptySet()

    @Volatile
    var paginationConfig: PaginationConfig? = null
        private set

    /**
     * Holds the components with a page request in flight; the paginator adds them and doFinally
     * removes them.
     */
    private val pending = Collections.synchronizedSet(mutableSetOf<LunaComponent>())

    /** How often each component's collection was reloaded; later pages asked for before a reload are dropped. */
    private val reloads = Collections.synchronizedMap(WeakHashMap<LunaComponent, Int>())

    fun setAsyncCollections(collections: List<String>) {
        asyncCollections = collections.toSet()
    }

    /** Null turns pagination off: collections are then asked for whole. */
    fun setPaginationConfig(config: PaginationConfig?) {
        paginationConfig = config
    }

    /** Components whose template id has no template are left off the page. */
    fun registerTemplate(templateId: String, create: (String) -> ComponentTemplate) {
        templates[templateId] = create
    }

    /**
     * Subscribers get the page only after the requests for the async components have been started.
     */
    fun loadPage(request: PageLoadRequest): Single<Page> =
        Single.fromCallable { buildPage(request) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { page ->
                page.components.filter { it.collectionId in asyncCollections }
                    .forEach { paginator.requestPage(it, Paginator.RequestType.EdgeReached) }
            }

    private fun buildPage(request: PageLoadRequest): Page {
        // route is added last, so it overrides a "route" parameter: {date=x} with route home sends
        // {date=x, route=home}.
        val answer = api.getObject("pages", request.parameters + ("route" to request.route))
        val context = RequestContext(
            route = request.route,
            pageId = answer.string("id") ?: request.route,
            pageTitle = answer.string("title").orEmpty()
        )
        val components = answer["components"]?.jsonArray.orEmpty().mapNotNull { element ->
            val json = element.jsonObject
            val templateId = json.string("templateId") ?: return@mapNotNull null
            // The warning is logged inside also, and mapNotNull still gets null.
            val create = templates[templateId] ?: return@mapNotNull null.also {
                Timber.w("No template for component %s", templateId)
            }
            // A disabled template is still created and then dropped; the page parameters, without
            // the route, become the collection parameters.
            create(templateId).takeIf { it.isEnabled }?.apply {
                id = json.string("id") ?: templateId
                title = json.string("title")
                collectionId = json.string("collectionId")
                collectionParameters = request.parameters
            }
        }
        // Async collections are left to the paginator, and the rest are fetched here on the io
        // thread. One failing request therefore fails the whole page, and the items are loaded
        // before the page is emitted.
        components.filter { it.collectionId != null && it.collectionId !in asyncCollections }
            .forEach { component -> fetchNextPage(component)?.let { load(component, it) } }
        return Page(context, components)
    }

    /**
     * Loads the components' collections again from their first page with the request's parameters,
     * which then go with every later page too.
     */
    fun reloadCollections(components: List<ComponentTemplate>, request: TemplateRequest): Single<List<ComponentTemplate>> =
        Single.fromCallable {
            // The parameters change before fetching, so page 1 and every later page use them.
            components.filter { it.collectionId != null }.mapNotNull { component ->
                component.collectionParameters = request.parameters
                fetchNextPage(component, first = true)?.let { component to it }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { loaded -> loaded.map { (component, page) -> component.also { reloads[it] = (reloads[it] ?: 0) + 1; load(it, page) } } }

    /** The next page of the component's collection, or null when there is none to fetch. */
    private fun fetchNextPage(component: ComponentTemplate, first: Boolean = false): CollectionPage? {
        val collectionId = component.collectionId ?: return null
        // State comes from the first paginated renderer, or else from the first renderer.
        val state = (component.renderers.firstOrNull { it.isPaginated } ?: component.renderers.firstOrNull())?.paginationState
        // pageNumber 2 gives next 3; a component with no renderers gives 1.
        val next = if (first) 1 else (state?.pageNumber ?: 0) + 1
        // Beyond page 1 canPaginate must be true, so a finished or non-paginated collection stops
        // here.
        if (next > 1 && state?.canPaginate != true) return null
        // This is a copy, so page and pageSize stay out of collectionParameters.
        val parameters = component.collectionParameters.toMutableMap()
        parameters["page"] = next.toString()
        // viewCount 20 with a paginated renderer sends pageSize=20; otherwise no pageSize is sent.
        paginationConfig?.takeIf { component.renderers.any { it.isPaginated } }?.let { parameters["pageSize"] = it.viewCount.toString() }
        val answer = api.getObject("collections/$collectionId", parameters)
        return CollectionPage(answer, next)
    }

    private fun load(component: ComponentTemplate, page: CollectionPage) {
        component.renderers.forEach { renderer ->
            renderer.paginationState.pageNumber = page.number
            // Only paginated renderers can go on: page 2 of 5 allows more, page 5 of 5 does not.
            renderer.paginationState.canPaginate = renderer.isPaginated && page.number < page.totalPages
        }
        // Page 1 replaces the items; later pages are appended.
        component.loadItems(ModelParser.items(page.answer["items"]), clearFirst = page.number == 1)
    }

    private class CollectionPage(val answer: JsonObject, val number: Int) {
        /**
         * Without an integer totalPages, this page counts as the last one.
         */
        val totalPages: Int = answer["totalPages"]?.jsonPrimitive?.intOrNull ?: number
    }

    /** Asks for a component's next page; a request already under way for it is not repeated. */
    val paginator: Paginator = object : Paginator {
        override fun requestPage(lunaComponent: LunaComponent, requestType: Paginator.RequestType) {
            val component = lunaComponent as? ComponentTemplate ?: return
            // add fails while this component's request is in flight, so repeated requests cost
            // only one fetch.
            if (!pending.add(component)) return
            // Compared when the page arrives, so that pages requested before a reload are skipped.
            val reload = reloads[component]
            // The page is wrapped in a list because a Single cannot emit null, so when there is
            // nothing to fetch, nothing is loaded. Errors are only logged, and pending is cleared
            // either way.
            Single.fromCallable { listOfNotNull(fetchNextPage(component)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { pending.remove(component) }
                .subscribe(
                    { pages -> if (reloads[component] == reload) pages.forEach { load(component, it) } },
                    { Timber.e(it, "Page of %s failed", component.collectionId) }
                )
        }
    }
}
