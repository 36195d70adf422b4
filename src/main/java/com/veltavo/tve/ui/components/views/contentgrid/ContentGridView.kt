/*
 * Adapts the grid widget to a page component.
 */
package com.veltavo.tve.ui.components.views.contentgrid

import android.view.View
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.tve.pagination.PaginationController
import com.veltavo.tve.ui.components.views.contentgrid.cards.ContentGridCardWidget

/** A grid component on a page: the widget shows the items, the controller pages the collection. */
class ContentGridView(
    private val widget: ContentGridCardWidget,
    private val controller: PaginationController
) : ComponentView {

    override val view: View
        get() = widget

    override fun bind(renderer: ComponentRenderer, items: List<CollectionItem>, clickListener: ComponentRenderer.ClickListener?) {
        // Clicks are passed on with the renderer and position; with a null listener they do
        // nothing.
        widget.bind(renderer.component.title, items) { item, position ->
            clickListener?.onItemClicked(renderer, item, position)
        }
        // Called on every bind, so the controller always gets the current renderer.
        controller.observe(renderer)
    }
}
