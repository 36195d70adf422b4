/*
 * Shows one upcoming slot from the bound items. nextUp keeps only slots whose air date is after
 * the clock's now and takes the earliest of them. The renderer's items are that slot or none. The
 * view hides itself when bound with no item and shows the card otherwise.
 */
package com.veltavo.tve.ui.components.factories.tabbed.content

import android.view.View
import android.view.ViewGroup
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentTemplate
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.luna.templateengine.LunaComponent
import com.veltavo.tve.ui.components.views.tabbed.content.highlight.HighlightMiniWidgetWithHeader
import model.VideoCardModel
import java.util.Date

/**
 * The highlight template: the next of the component's slots to start, under "Next up on"; none
 * left to start leaves the row empty. A click opens the item through the page's host.
 */
class HighlightFactory(templateId: String, private val clock: () -> Date = { Date() }) :
    ComponentTemplate(templateId, listOf(ItemType.Episode, ItemType.Video)) {

    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this@HighlightFactory) {
            // Either a single item or an empty list, so bind sees at most one.
            override fun items(): List<CollectionItem> = listOfNotNull(nextUp(component.boundData))

            override fun createView(arguments: LunaComponent.Arguments): ComponentView {
                // One widget per view; bind reuses it and only swaps its model and click listener.
                val widget = HighlightMiniWidgetWithHeader(arguments.context, null).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                return object : ComponentView {
                    override val view: View
                        get() = widget

                    override fun bind(renderer: ComponentRenderer, items: List<CollectionItem>, clickListener: ComponentRenderer.ClickListener?) {
                        val item = items.firstOrNull()
                        // GONE lets an empty row take no space; a later bind that has an item
                        // makes the widget visible again.
                        widget.visibility = if (item == null) View.GONE else View.VISIBLE
                        item ?: return
                        widget.bind(VideoCardModel.from(item, clock()))
                        widget.setOnClickListener { arguments.host.run(renderer, item) }
                    }
                }
            }
        }
    )

    /** The slot with the earliest start still to come. */
    private fun nextUp(items: List<CollectionItem>): CollectionItem? {
        // One clock reading is used for the whole filter, so all slots are compared to the same
        // moment.
        val now = clock()
        // Only slots that start after now count, so a slot already airing is skipped. The filter
        // leaves only items with an air date, so the !! calls always hold. Example: now 19:30 with
        // slots at 19:00, 20:00 and 21:00 gives the 20:00 slot.
        return items.filter { it.video?.airDate?.after(now) == true }.minByOrNull { it.video!!.airDate!! }
    }
}
