/*
 * Shows a show's episodes in one view, with a title, a horizontal season selector and a column of
 * episode rows. Each bind sorts the loaded items by season and episode and keeps the sorted list.
 * It then refreshes the season labels and rebuilds the rows for the selected season. Picking a
 * label later rebuilds the rows from that same stored list. Every row shares one set of playing
 * observers and one callback handler, which opens items through the page's host.
 */
package com.veltavo.tve.ui.components.factories.tabbed.content

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.dlfgo.R
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.features.callbacks.CallbackHandler
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentTemplate
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.luna.templateengine.LunaComponent
import com.veltavo.tve.ui.components.models.ContentModel
import com.veltavo.tve.ui.components.views.tabbed.content.detail.SeasonSelectorAdapter
import com.veltavo.tve.ui.components.views.tabbed.content.detail.TabbedContentDetailWidget
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The tabbed content detail template: a show's episodes by season, a season selector above the
 * episode rows of the chosen season (the first season until one is picked). A row click opens the
 * item through the page's host.
 */
class TabbedContentDetailFactory(templateId: String) :
    ComponentTemplate(templateId, listOf(ItemType.Episode, ItemType.Video)) {

    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this@TabbedContentDetailFactory) {
            override fun createView(arguments: LunaComponent.Arguments): ComponentView {
                // Keeps this renderer so the callback handler can pass it to the host.
                val renderer = this
                // Inflated without a parent; the page attaches the root view itself.
                val root = LayoutInflater.from(arguments.context).inflate(R.layout.component_tabbed_content_detail, null, false)
                val rows = root.findViewById<LinearLayout>(R.id.tabbed_content_items)
                val seasons = SeasonSelectorAdapter()
                root.findViewById<RecyclerView>(R.id.season_selector).apply {
                    layoutManager = LinearLayoutManager(arguments.context, RecyclerView.HORIZONTAL, false)
                    adapter = seasons
                }
                // Shared by all rows of this view, including rows rebuilt on a later season
                // switch.
                val playingObservers = TabbedContentDetailWidget.PlayingObservers()
                // Every action name ends in the same host call; the name passed in is not looked
                // at here.
                val callbacks = CallbackHandler { _, item -> arguments.host.run(renderer, item) }
                // Written by bind and read by showSeason, so a selector click before the first
                // bind shows no rows.
                var items: List<CollectionItem> = emptyList()

                // A null season matches items with no season number, which happens when no item
                // has one.
                fun showSeason(season: Int?) {
                    rows.removeAllViews()
                    // index is the item's position in the whole sorted list, not within its
                    // season. Example: season 1 has three episodes, so the first episode of season
                    // 2 gets index 3.
                    items.withIndex().filter { it.value.video?.seasonNumber == season }.forEach { (index, item) ->
                        val widget = TabbedContentDetailWidget(
                            arguments.context,
                            lifecycleOwner = arguments.lifecycleOwner,
                            playingObservers = playingObservers,
                            callBackHandler = callbacks,
                            onItemClickListener = { model, _ ->
                                callbacks.handle((model as ContentModel).callingAction ?: CALLBACK_OPEN, model.collectionItem)
                            }
                        )
                        widget.listPosition = index
                        widget.bind(contentModel(item, index))
                        rows.addView(widget)
                    }
                }
                // Selecting a label only rebuilds the rows; the labels and stored items stay as
                // they are.
                seasons.onLabelSelected = { showSeason(it.season) }

                return object : ComponentView {
                    override val view: View
                        get() = root

                    override fun bind(renderer: ComponentRenderer, loaded: List<CollectionItem>, clickListener: ComponentRenderer.ClickListener?) {
                        root.findViewById<TextView>(R.id.tabbed_component_title).text = component.title
                        // compareBy puts items with a null season or episode number before
                        // numbered ones.
                        items = loaded.sortedWith(compareBy({ it.video?.seasonNumber }, { it.video?.episodeNumber }))
                        // Taken from the sorted list, so the season numbers are in ascending order
                        // without repeats.
                        val numbers = items.mapNotNull { it.video?.seasonNumber }.distinct()
                        // The chosen season stays chosen while the collection still has it.
                        val selected = seasons.labels.firstOrNull { it.isSelected }?.season?.takeIf { it in numbers }
                            ?: numbers.firstOrNull()
                        // Giving the selector the selected season keeps its highlight in step with
                        // the rows shown next.
                        seasons.setLabels(numbers, selected)
                        showSeason(selected)
                    }
                }
            }
        }
    )

    companion object {
        // The action name used when a clicked model carries no callingAction.
        const val CALLBACK_OPEN = "open"
        /** Items aired within this many days are marked new. */
        private const val NEW_DAYS = 7L

        // Runtime rounds up to whole minutes: 61 s gives (61+59)/60 = 2 min, 3600 s gives 60 min,
        // and 0 s gives 0 min. An item counts as new when it aired between now and 7 days before,
        // both ends included. A future air date gives a negative difference, so it is never new.
        fun contentModel(item: CollectionItem, index: Int, now: Date = Date()): ContentModel {
            val video = item.video
            return ContentModel(
                collectionItem = item,
                title = video?.name ?: item.title,
                showTitle = video?.showName,
                description = video?.description,
                imageUrl = video?.imageUrl,
                seasonNumber = video?.seasonNumber,
                episodeNumber = video?.episodeNumber,
                airDate = video?.airDate,
                runtime = video?.durationSeconds?.let { "${(it + 59) / 60} min" },
                isNew = video?.airDate?.let { now.time - it.time in 0..TimeUnit.DAYS.toMillis(NEW_DAYS) } == true,
                itemIndex = index
            )
        }
    }
}
