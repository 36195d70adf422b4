/*
 * Renders a component as a vertical list. Each bind clears the layout and rebuilds one view per
 * item through the row factory. Each row gets a click that runs its item through the host with the
 * current renderer.
 */
package com.veltavo.tve.ui.components.factories

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.luna.templateengine.LunaComponent

/**
 * A component's items one under the other: [row] makes the view of the item at an index. A click
 * opens the item through the page's host.
 */
class RowsComponentView(
    private val arguments: LunaComponent.Arguments,
    private val row: (index: Int, item: CollectionItem) -> View
) : ComponentView {

    /**
     * One layout per component view, filling the width and as tall as its rows.
     */
    private val rows = LinearLayout(arguments.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override val view: View
        get() = rows

    override fun bind(renderer: ComponentRenderer, items: List<CollectionItem>, clickListener: ComponentRenderer.ClickListener?) {
        // Clearing first keeps a rebind from stacking new rows on top of the old ones.
        rows.removeAllViews()
        items.forEachIndexed { index, item ->
            rows.addView(row(index, item).apply { setOnClickListener { arguments.host.run(renderer, item) } })
        }
    }
}
