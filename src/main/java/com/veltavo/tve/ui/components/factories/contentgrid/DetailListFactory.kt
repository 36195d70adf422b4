/*
 * Defines a detail list template for video, show, episode and brand items with two renderers: a
 * plain detail card without a controller, and a paginated mini list whose rows react to clicks. A
 * click on a mini list row finds the collection item by id and reports the click to analytics,
 * which also hands the item to the host. It then fires the component selection trigger and sends
 * an Apptentive event chosen by item type.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.tve.ui.components.factories.contentgrid.ItemClickListener
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentTemplate
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.tve.apptentive.ApptentiveTracker
import com.veltavo.tve.eventmanager.componenteventtriggers.ComponentEventTriggers
import com.veltavo.tve.pagination.PaginationController
import com.veltavo.tve.ui.components.views.DetailListCard
import com.veltavo.tve.ui.components.views.contentgrid.cards.DetailListCardView
import com.veltavo.tve.ui.components.views.contentgrid.cards.DetailListMiniWidget
import com.veltavo.tve.utils.Analytics
import com.veltavo.tve.utils.ControllerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class DetailListFactory(templateId: String) : ComponentTemplate(templateId, listOf(ItemType.Video, ItemType.Show, ItemType.Episode, ItemType.Brand)), KoinComponent {

    /**
     * Reports enabled in every case, whatever the base template would decide.
     */
    override val isEnabled: Boolean
        get() = true

    private val eventTriggers by inject<ComponentEventTriggers>()

    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this@DetailListFactory) {
            override fun createView(arguments: Arguments): ComponentView {
                val widget = DetailListCard(context = arguments.context)

                // Null leaves this card view without a pagination controller.
                return DetailListCardView(widget, null)
            }
        },
        object : ComponentRenderer(this@DetailListFactory) {

            init {
                isPaginated = true
            }

            // Inside the listener object below, this refers to the listener, so this field keeps a
            // handle on the renderer.
            val renderer: ComponentRenderer = this

            override fun createView(arguments: Arguments): ComponentView {

                val widget = DetailListMiniWidget(context = arguments.context, onItemClicked = createItemListener(arguments), lifecycleOwner = arguments.lifecycleOwner)
                widget.isFocusable = false

                val controller = ControllerFactory { PaginationController(it) }.create(arguments)

                return DetailListCardView(widget, controller)
            }

            fun createItemListener(arguments: Arguments): ItemClickListener {
                // The list-loaded event is tracked when the listener is built, so once per
                // createView call, not once per click.
                Analytics.trackListLoaded(arguments.lifecycleOwner)
                return object : ItemClickListener {
                    override fun onItemSelected(id: String) {
                        // The id must match an item in collectionItems, since first throws
                        // NoSuchElementException otherwise; with duplicate ids the earliest match
                        // is used.
                        collectionItems.first { item -> item.id == id }.let { collectionItem ->
                            Analytics.trackItemClick(
                                arguments.context,
                                collectionItem, arguments.lifecycleOwner, get()
                            ) {
                                // The host runs this renderer with the item inside the callback
                                // given to trackItemClick, so when that happens depends on that
                                // call.
                                arguments.host.run(renderer, collectionItem)
                            }

                            // The position is the index of the first equal item, and autoPlay is
                            // passed as false.
                            eventTriggers.handleComponentItemSelected(
                                componentItem = collectionItem,
                                componentItemPosition = collectionItems.indexOf(collectionItem),
                                componentRenderer = renderer,
                                autoPlay = false
                            )

                            sendApptentiveEvent(collectionItem)
                        }
                    }
                }
            }
            private fun sendApptentiveEvent(collectionItem: CollectionItem) {
                // Only Show items map to "shows"; Video, Episode, Brand and any other type send
                // "episode_details".
                val event = if (collectionItem.type == ItemType.Show) {
                    "shows"
                } else {
                    "episode_details"
                }
                // Send the appropriate Apptentive stat
                ApptentiveTracker().sendEvent(event)
            }
        }
    )
}
