/*
 * Base for the views of a page component. A component may have several renderers, each identified
 * by its place in the component's renderer list. createBinder builds a view from the page list's
 * binding parameters, turning page-edge events into bare edges and item clicks into ClickListener
 * calls with the item's position. stableId, viewType and hasSameContent give the list what it
 * needs to reuse views and to skip binding again. The mutable flags and PaginationState are state
 * for the code that binds and paginates rows.
 */
package com.veltavo.luna.templateengine

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.templateengine.pagination.Paginator
import pageevents.PageEdgeEvent
import renderer.ComponentBinding
import renderer.RendererBinder
import androidx.lifecycle.map

/**
 * Renders one part of a [ComponentTemplate] on a page: makes its view ([createView]) and tells the
 * page list how to tell it apart from the others.
 */
abstract class ComponentRenderer(val component: ComponentTemplate) {

    /** A paginated renderer asks for the next page of its collection when the page's end is reached. */
    var isPaginated: Boolean = false

    var isBound: Boolean = false

    /** The items of the last bind, to tell whether the row must be bound again. */
    var lastBoundItems: List<CollectionItem>? = null

    val paginationState = PaginationState()

    /** The page component this renderer shows. */
    val lunaComponent: LunaComponent
        get() = component

    /** Items this renderer shows: all of its component's loaded items by default. */
    open fun items(): List<CollectionItem> = component.boundData

    /** True when [componentRenderer] should not be shown beside this one. */
    open fun shouldIgnore(componentRenderer: ComponentRenderer): Boolean = false

    abstract fun createView(arguments: LunaComponent.Arguments): ComponentView

    /**
     * The same component id and slot give the same id across reloads: slot 0 of component "c1"
     * hashes the string "c1#0".
     */
    fun stableId(): Long = (component.id + "#" + component.renderers.indexOf(this)).hashCode().toLong()

    /** One view type for each template and renderer slot, so views are only reused for their like. */
    fun viewType(): Int = (component.templateId + "#" + component.renderers.indexOf(this)).hashCode()

    /**
     * Compares the other renderer's current items with what this renderer last bound, not with its
     * own current items. Before any bind, lastBoundItems is null and the result is false.
     */
    fun hasSameContent(other: ComponentRenderer): Boolean =
        other.component.title == component.title && other.items() == lastBoundItems

    fun createBinder(parameters: ComponentBinding.Parameters): RendererBinder {
        val paginator = parameters.paginationRequestListener
        // In host, an item's position is its index in renderer.items(), or -1 when the item is not
        // there.
        val componentView = createView(
            LunaComponent.Arguments(
                context = parameters.context,
                lifecycleOwner = parameters.lifecycleOwner,
                edges = parameters.pageEdgeReachedObservable.map(PageEdgeEvent::edge),
                paginator = paginator,
                pageRequestListener = parameters.pageRequestListener,
                clickListener = parameters.clickListener,
                viewModelStoreOwner = parameters.viewModelStoreOwner,
                host = { renderer, item -> parameters.clickListener.onItemClicked(renderer, item, renderer.items().indexOf(item)) }
            )
        )
        // The binder keeps the click listener alongside the view.
        return RendererBinder(componentView, parameters.clickListener)
    }

    /** Where the renderer's collection stands: the last page loaded and whether more can come. */
    class PaginationState {
        /**
         * Starts at page 0 with no further pages until the pagination code sets them.
         */
        var pageNumber: Int = 0
        var canPaginate: Boolean = false
    }

    fun interface ClickListener {
        fun onItemClicked(renderer: ComponentRenderer, item: CollectionItem, position: Int)
    }

    fun interface TitleClickListener {
        fun onTitleClicked(renderer: ComponentRenderer)
    }

    fun interface FocusListener {
        fun onItemFocused(renderer: ComponentRenderer, position: Int)
    }

    fun interface RefreshController {
        fun refresh(renderer: ComponentRenderer)
    }

}
