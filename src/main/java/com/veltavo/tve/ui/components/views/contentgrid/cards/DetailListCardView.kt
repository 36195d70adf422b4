/*
 * Adapts either a DetailListCard or a DetailListMiniWidget to the template engine's ComponentView.
 * bind gives the card the component's title and item count, or gives the rows widget the items
 * themselves; any other widget is left unbound. After either case, the controller, if one was
 * given, observes the renderer.
 */
package com.veltavo.tve.ui.components.views.contentgrid.cards

import android.view.View
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.tve.pagination.PaginationController
import com.veltavo.tve.ui.components.views.DetailListCard

/**
 * A detail list row on a page: the header card or the rows widget; a controller, when given, pages
 * the collection.
 */
class DetailListCardView(
    private val widget: View,
    private val controller: PaginationController?
) : ComponentView {

    override val view: View
        get() = widget

    override fun bind(renderer: ComponentRenderer, items: List<CollectionItem>, clickListener: ComponentRenderer.ClickListener?) {
        when (widget) {
            is DetailListCard -> widget.bind(renderer.component.title, items.size)
            is DetailListMiniWidget -> widget.bind(items)
        }
        // This runs for every widget type, after the widget's own bind.
        controller?.observe(renderer)
    }
}
