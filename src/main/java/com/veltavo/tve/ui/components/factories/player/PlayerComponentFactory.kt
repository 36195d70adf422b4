/*
 * Renders the player template. The renderer keeps only the first bound item, and each created view
 * is a PlayerCollectionItemView named after the component id. Every view reports cast changes into
 * the factory's lastCastState. The metadata repository comes lazily from Koin and is shared by all
 * views of this factory.
 */
package com.veltavo.tve.ui.components.factories.player

import android.view.View
import android.view.ViewGroup
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentTemplate
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.luna.templateengine.LunaComponent
import com.veltavo.tve.player.ui.PlayerCollectionItemView
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The player template: a page component that plays the first video (or channel) of its collection in place,
 * through the app's player (PlayerCollectionItemView). The component's id is its internal name.
 */
class PlayerComponentFactory(templateId: String) :
    ComponentTemplate(templateId, listOf(ItemType.Video, ItemType.Episode, ItemType.Show, ItemType.Channel)), KoinComponent {

    private val metaDataRepository: MetaDataRepository by inject()

    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this@PlayerComponentFactory) {
            // Five bound items give one; none give an empty list.
            override fun items(): List<CollectionItem> = component.boundData.take(1)

            override fun createView(arguments: LunaComponent.Arguments): ComponentView {
                // The cast callback writes factory state, so with several views the last one to
                // report sets lastCastState.
                val itemView = PlayerCollectionItemView(
                    arguments.context,
                    arguments = arguments,
                    metaDataRepository = metaDataRepository,
                    internalName = component.id,
                    onCastStateChange = { casting -> lastCastState = casting }
                ).apply {
                    // Full width, height from content.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                return object : ComponentView {
                    override val view: View
                        get() = itemView

                    override fun bind(renderer: ComponentRenderer, items: List<CollectionItem>, clickListener: ComponentRenderer.ClickListener?) {
                        // An empty list leaves the view as it was last bound.
                        val item = items.firstOrNull() ?: return
                        itemView.bind(item)
                        // Attaching loads the item; an item bound while attached loads now.
                        if (itemView.isAttachedToWindow) itemView.updatePlayer()
                    }
                }
            }
        }
    )

    /** Whether the page's player last told it that it casts. */
    var lastCastState: Boolean = false
        /**
         * False until a view reports; only this factory's views can change it.
         */
        private set

    companion object {
        /**
         * The template id for this factory.
         */
        const val TEMPLATE = "player"
    }
}
