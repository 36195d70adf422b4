/*
 * Asks the paginator for more pages of a Luna component, either directly through paginate or when
 * the observed page-edge LiveData reports the end edge. Both paths first check the renderer's
 * paginationState.canPaginate and do nothing when it is false. Observers are tied to the lifecycle
 * owner from the component arguments, so LiveData drops them when that owner is destroyed.
 */
package com.veltavo.tve.pagination

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.veltavo.luna.presentation.models.PageEdge
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.LunaComponent
import com.veltavo.luna.templateengine.pagination.Paginator
import com.veltavo.luna.utils.LiveEvent

class PaginationController(arguments: LunaComponent.Arguments) {
    val pageStates: LiveData<PageEdge> = arguments.edges
    val lifecycleOwner = arguments.lifecycleOwner
    private val paginator = arguments.paginator

    val pageEvents = LiveEvent<Unit>()

    var pendingAction: () -> Unit = {}

    fun paginate(
        componentRenderer: ComponentRenderer,
        paginationRequestType: Paginator.RequestType
    ) {
        componentRenderer.apply {
            if (paginationState.canPaginate) {
                fetchPage(lunaComponent, paginationRequestType)
            }
        }
    }

    fun observe(componentRenderer: ComponentRenderer) {
        // Clears this owner's observers on pageStates first, so repeated calls leave at most one
        // end-edge observer for it and only the latest renderer triggers fetches.
        pageStates.removeObservers(lifecycleOwner)

        componentRenderer.apply {
            // only observe components which can paginate
            if (paginationState.canPaginate) {
                pageStates.observe(lifecycleOwner, createObserver(lunaComponent))
            }
        }
    }

    private fun createObserver(lunaComponent: LunaComponent): Observer<PageEdge> {
        return Observer { edge ->
            when (edge) {
                is PageEdge.End -> {
                    // Only PageEdge.End triggers a fetch, tagged EdgeReached; any other edge value
                    // is ignored.
                    fetchPage(lunaComponent, Paginator.RequestType.EdgeReached)
                }
            }
        }
    }

    private fun fetchPage(lunaComponent: LunaComponent, paginationRequestType: Paginator.RequestType) {
        paginator.requestPage(lunaComponent, paginationRequestType)
    }
}
