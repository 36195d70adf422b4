/*
 * Two hot subjects carry item selections and user-facing errors to whoever is subscribed when they
 * fire; nothing is replayed. Each selection also updates a set of item ids last picked by
 * autoplay, which isAutoPlay reads. The send and track methods build ClickEvents and hand them to
 * the EventTracker injected from Koin.
 */
package com.veltavo.tve.eventmanager.componenteventtriggers

import com.veltavo.android.events.payloads.enums.CastType
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.ui.components.utils.ClickType
import io.reactivex.subjects.PublishSubject
import java.util.Collections
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Publishes the items picked in the pages' components, with where they stood, and the errors the
 * user is shown; reports the clicks made on a component (the player's controls among them) to the
 * app's event tracker.
 */
class ComponentEventTriggers : KoinComponent {

    /**
     * componentId is the renderer's component id; position is passed through as the caller gave
     * it.
     */
    data class ItemSelected(
        val componentId: String,
        val itemId: String,
        val position: Int,
        val autoPlay: Boolean
    )

    /**
     * Resolved on first use, so constructing this class needs no Koin lookup, but the EventTracker
     * definition must be loaded before the first click is sent.
     */
    private val eventTracker: EventTracker by inject()

    /** The items last picked by autoplay rather than by the user. */
    private val autoPlayItemIds = Collections.synchronizedSet(mutableSetOf<String>())

    val itemSelections: PublishSubject<ItemSelected> = PublishSubject.create()
    val errors: PublishSubject<ErrorEventTrigger> = PublishSubject.create()

    /**
     * Errors go to the errors subject only; nothing here reports them to the event tracker.
     */
    fun trigger(event: ErrorEventTrigger) = errors.onNext(event)

    fun handleComponentItemSelected(
        componentItem: CollectionItem,
        componentItemPosition: Int,
        componentRenderer: ComponentRenderer,
        autoPlay: Boolean
    ) {
        /**
         * Each pick overwrites the item's flag: autoplay adds its id and a user pick removes it,
         * so an item that was autoplayed and then tapped reads false. Ids leave the set in no
         * other way, so the set keeps every item still flagged.
         */
        if (autoPlay) autoPlayItemIds += componentItem.id else autoPlayItemIds -= componentItem.id
        /**
         * Published after the set changes, so a subscriber calling isAutoPlay already sees this
         * pick.
         */
        itemSelections.onNext(
            ItemSelected(componentRenderer.component.id, componentItem.id, componentItemPosition, autoPlay)
        )
    }

    /** True when [item] was last picked by autoplay. */
    fun isAutoPlay(item: CollectionItem): Boolean = item.id in autoPlayItemIds

    fun collectionItemId(item: CollectionItem): String = item.id

    fun collectionItemName(item: CollectionItem): String = item.title

    /** A click on a component's element: acts in place, on the component named by its internal name. */
    fun sendEvent(event: ComponentEvent) = eventTracker.trackClickEvent(
        ClickEvent(
            clickName = event.element.label(),
            destinationId = event.clickThroughUrl,
            showLabel = event.internalName,
            itemId = event.itemId,
            title = event.itemUrn,
            contentType = event.contentType?.let { ItemType.Video.wireName },
            contentId = event.contentType?.id,
            isInteractive = true,
        )
    )

    /** A click that carries no item. */
    fun sendClick(element: ClickType) =
        eventTracker.trackClickEvent(ClickEvent(clickName = element.label(), isInteractive = true))

    /** The next item was asked to play. */
    fun playNext() = sendClick(ClickType.PLAYNEXT)

    /** A click on a collection item, leading to its link's page or to the item. */
    fun triggerCollectionItemEvent(item: CollectionItem) = eventTracker.trackClickEvent(
        ClickEvent(
            clickName = item.title,
            destinationId = item.route ?: item.id,
            isNavigationClick = item.type == ItemType.Link,
            itemId = item.id,
            title = item.title,
            contentType = item.type.wireName,
            contentId = item.video?.id,
            isInteractive = false,
        )
    )

    /** The item was sent to a cast device of [castType]. */
    fun trackCast(itemId: String, castType: CastType) = eventTracker.trackClickEvent(
        ClickEvent(clickName = "cast-${castType.name.lowercase()}", itemId = itemId, isInteractive = true)
    )
}
