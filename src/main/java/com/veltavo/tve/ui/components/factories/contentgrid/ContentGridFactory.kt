/*
 * Builds a paginated content grid for video, show, episode and brand items whose pages follow a
 * date picked elsewhere. Each created view observes the presenter's selected date. A change stores
 * the date in selectedDate and asks the page request listener for that date's data. loadItems maps
 * incoming items through GridItemMapper with that date and the items already held, keeps the
 * result in items and passes it to the base template, so the observer and loadItems share both
 * fields.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentTemplate
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.tve.pagination.PaginationController
import com.veltavo.tve.ui.components.mappers.GridItemMapper
import com.veltavo.tve.ui.components.mappers.ItemMapper
import com.veltavo.tve.ui.components.presenters.VideoMetaDataStateObserver
import com.veltavo.tve.ui.components.views.contentgrid.ContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.cards.ContentGridCardWidget
import com.veltavo.tve.utils.ControllerFactory
import com.veltavo.tve.utils.PageDateDispatcher
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ContentGridFactory(templateId: String) : ComponentTemplate(templateId, listOf(ItemType.Video, ItemType.Show, ItemType.Episode, ItemType.Brand)), KoinComponent {
    /**
     * Last date accepted by the observer, or the fallback air date; null until the first emission,
     * and read by loadItems when mapping.
     */
    private var selectedDate: Date? = null
    /**
     * Mapped items gathered across pages; cleared whenever page one arrives.
     */
    private val items: MutableList<CollectionItem> = mutableListOf()

    private val presenter by inject<VideoMetaDataStateObserver>()
    private val mapper by inject<ItemMapper>()

    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this@ContentGridFactory) {

            init {
                isPaginated = true
            }

            override fun shouldIgnore(componentRenderer: ComponentRenderer): Boolean = false

            override fun createView(arguments: Arguments): ComponentView {
                // Every call registers another observer, bound to that view's lifecycle owner.
                observeSelectedDate(arguments)

                val widget = ContentGridCardWidget(context = arguments.context)

                val controller = ControllerFactory { PaginationController(it) }.create(arguments)

                return ContentGridView(widget, controller)
            }

            private fun observeSelectedDate(arguments: Arguments) {
                // An emission equal to the stored date ends early, so repeating the same date
                // sends no new page request.
                presenter.selectedDateData.observe(arguments.lifecycleOwner) { date ->
                    if (selectedDate == date) return@observe

                    // Without a picked date, fall back to the air date of the first item, if any
                    selectedDate = date ?: items.firstOrNull()?.video?.airDate

                    // With no listener the date is still stored, but no page is requested.
                    arguments.pageRequestListener?.let { pageRequestListener ->
                        PageDateDispatcher(pageRequestListener).dispatch(selectedDate)
                    }
                }
            }
        }
    )

    override fun loadItems(collectionItems: List<CollectionItem>, clearFirst: Boolean) {
        // Mapping runs before the clear below, so for page one the mapper still receives the
        // previous pages' items.
        val mappedItems = GridItemMapper.map(renderers.first(), collectionItems, items, selectedDate, mapper)

        // Page one starts a fresh list; later pages append, e.g. 10 held plus 5 mapped gives 15.
        if (renderers[0].paginationState.pageNumber == 1) {
            items.clear()
        }
        items.addAll(mappedItems.toMutableList())

        super.loadItems(mappedItems, clearFirst)
    }

    companion object {
        const val MAX_ITEMS = 8
    }
}
