/*
 * Builds the renderer for list-card templates. Its view is a RowsComponentView whose row factory
 * turns each item into a ListItemModel with the clock's time and picks the card by template id.
 * The template id also decides whether the first row gets the header variant; the clock can be
 * swapped to fix the time.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

import android.content.Context
import android.view.View
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentTemplate
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.luna.templateengine.LunaComponent
import com.veltavo.tve.ui.components.factories.RowsComponentView
import com.veltavo.tve.ui.components.views.contentgrid.cards.DetailListMiniWidgetWithHeader
import com.veltavo.tve.ui.components.views.contentgrid.cards.DetailScheduleCardView
import com.veltavo.tve.ui.components.views.contentgrid.cards.HighlightMiniListWidgetWithHeader
import models.ListItemModel
import widgets.DetailListMiniWidget
import widgets.HighlightMiniListWidget
import java.util.Date

/**
 * The list-card templates: each of the component's items as a card, one under the other. The
 * highlight and detail lists give the first row its header (the item's show); the schedule cards
 * show image, badges and label. A click opens the item through the page's host.
 */
class ListCardsFactory(templateId: String, private val clock: () -> Date = { Date() }) :
    ComponentTemplate(templateId, listOf(ItemType.Episode, ItemType.Video, ItemType.Link)) {

    /** The card for the item at [index] of the list, bound to [model]. */
    private fun card(context: Context, index: Int, model: ListItemModel): View = when (templateId) {
        // For highlight-list with three items, row 0 gets HighlightMiniListWidgetWithHeader and
        // rows 1 and 2 get the plain widget.
        HIGHLIGHT_LIST ->
            (if (index == 0) HighlightMiniListWidgetWithHeader(context) else HighlightMiniListWidget(context))
                .apply { bindItem(model) }
        // detail-list-mini follows the same header rule; any other id, detail-schedule-cards
        // included, falls to the schedule card below.
        DETAIL_LIST_MINI ->
            (if (index == 0) DetailListMiniWidgetWithHeader(context) else DetailListMiniWidget(context))
                .apply { bindItem(model) }
        else -> DetailScheduleCardView(context).apply { bindItem(model) }
    }

    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this@ListCardsFactory) {
            // The clock runs once per row each time rows are built, so each card's model takes the
            // time of that bind.
            override fun createView(arguments: LunaComponent.Arguments): ComponentView =
                RowsComponentView(arguments) { index, item -> card(arguments.context, index, ListItemModel.from(item, clock())) }
        }
    )

    companion object {
        const val HIGHLIGHT_LIST = "highlight-list"
        const val DETAIL_LIST_MINI = "detail-list-mini"
        const val DETAIL_SCHEDULE_CARDS = "detail-schedule-cards"
        // The three ids this factory handles.
        val TEMPLATES = listOf(HIGHLIGHT_LIST, DETAIL_LIST_MINI, DETAIL_SCHEDULE_CARDS)
    }
}
