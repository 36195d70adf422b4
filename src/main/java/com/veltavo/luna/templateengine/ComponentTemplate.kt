/*
 * Holds a page component's items and renderers: TemplateEngine passes each collection page to
 * loadItems, which keeps only the accepted item types, stores them as boundData and then calls
 * onItemsChanged.
 */
package com.veltavo.luna.templateengine

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType

/**
 * A template the pages' components are built from: the backend names it by [templateId]; it shows
 * items of the [itemTypes] it takes, through the renderers it creates.
 */
abstract class ComponentTemplate(
    templateId: String,
    val itemTypes: List<ItemType>
) : LunaComponent(templateId) {

    open val isEnabled: Boolean = true

    /**
     * Created on first read and then kept, so the pagination state the engine writes on each
     * renderer lasts from page to page.
     */
    val renderers: List<ComponentRenderer> by lazy { createRenderers() }

    /** Told when the items change, so the page list binds the renderers again. */
    var onItemsChanged: (ComponentTemplate) -> Unit = {}

    /** The items loaded so far, as the template's renderers list them. */
    val collectionItems: List<CollectionItem>
        get() = boundData

    abstract fun createRenderers(): List<ComponentRenderer>

    /**
     * Takes a page of the collection: items of other types are left out; [clearFirst] replaces the
     * items loaded so far, otherwise the page is added after them.
     */
    open fun loadItems(collectionItems: List<CollectionItem>, clearFirst: Boolean) {
        // A page of [video, show] items with itemTypes [video] keeps only the video; an empty
        // result still replaces the items when clearFirst is set, and still notifies.
        val accepted = collectionItems.filter { it.type in itemTypes }
        boundData = if (clearFirst) accepted else boundData + accepted
        onItemsChanged(this)
    }
}
