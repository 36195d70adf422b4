/*
 * Shows a channel's schedule as two renderers that each split the same bound items. The split
 * sorts the slots by air date and finds the first one whose schedule end is still after now. The
 * first renderer shows that slot as a large card; the second shows every later slot as mini rows.
 * Each renderer calls split on its own, and each view builds its card models with a fresh reading
 * of the injected clock.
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
import com.veltavo.tve.ui.components.factories.RowsComponentView
import com.veltavo.tve.ui.components.views.tabbed.content.detailschedule.DetailScheduleLargeWidget
import com.veltavo.tve.ui.components.views.tabbed.content.detailschedule.DetailScheduleMiniWidget
import com.veltavo.tve.ui.components.views.tabbed.content.detailschedule.DetailScheduleMiniWidgetWithHeader
import model.VideoCardModel
import java.util.Date

/**
 * The detail schedule template: a channel's slots in air order, the slot on now (else the next
 * one) as a large card, then the slots after it as mini rows, the first of them with its header.
 * A click opens the slot's item through the page's host.
 */
class DetailScheduleFactory(templateId: String, private val clock: () -> Date = { Date() }) :
    ComponentTemplate(templateId, listOf(ItemType.Episode, ItemType.Video)) {

    /** The slots in air order, split at the one on now (or next): that one, and those after it. */
    private fun split(items: List<CollectionItem>): Pair<CollectionItem?, List<CollectionItem>> {
        // One reading of the clock serves every slot in this split, so all slots are judged
        // against the same moment.
        val now = clock()
        // sortedBy puts slots without an air date first, ahead of every dated slot.
        val slots = items.sortedBy { it.video?.airDate }
        // Example: slots at 18:00, 19:00 and 20:00, each ending an hour later, with now at 19:30.
        // The 18:00 slot ended at 19:00, so index 1 (19:00) is chosen. When every slot has ended,
        // the index falls back to 0, the earliest slot.
        val current = slots.indexOfFirst { VideoCardModel.from(it, now).scheduleEnd?.after(now) == true }
            .takeIf { it >= 0 } ?: 0
        // For an empty list this gives null and an empty list, so both renderers show nothing.
        return slots.getOrNull(current) to slots.drop(current + 1)
    }

    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this@DetailScheduleFactory) {
            // At most one item: the slot on now or next, or none when there are no slots.
            override fun items(): List<CollectionItem> = listOfNotNull(split(component.boundData).first)

            override fun createView(arguments: LunaComponent.Arguments): ComponentView {
                val widget = DetailScheduleLargeWidget(arguments.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                return object : ComponentView {
                    override val view: View
                        get() = widget

                    override fun bind(renderer: ComponentRenderer, items: List<CollectionItem>, clickListener: ComponentRenderer.ClickListener?) {
                        // The page list binds this renderer's own items: the slot on now or next.
                        val item = items.firstOrNull() ?: return
                        // The model is built with the clock's current time at bind, not at split
                        // time.
                        widget.bind(VideoCardModel.from(item, clock()))
                        // The listener is replaced on each bind, so the click always opens the
                        // last bound slot.
                        widget.setOnClickListener { arguments.host.run(renderer, item) }
                    }
                }
            }
        },
        object : ComponentRenderer(this@DetailScheduleFactory) {
            // In the 18:00/19:00/20:00 example this gives only the 20:00 slot; the chosen slot and
            // all earlier ones are dropped.
            override fun items(): List<CollectionItem> = split(component.boundData).second

            // Only the row at index 0 gets the header variant; every row binds its own model with
            // a fresh clock reading.
            override fun createView(arguments: LunaComponent.Arguments): ComponentView =
                RowsComponentView(arguments) { index, item ->
                    (if (index == 0) DetailScheduleMiniWidgetWithHeader(arguments.context) else DetailScheduleMiniWidget(arguments.context))
                        .apply { bind(VideoCardModel.from(item, clock())) }
                }
        }
    )
}
