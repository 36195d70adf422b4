/*
 * Shared shape of a page component's items: a title and the collection item it came from.
 */
package com.veltavo.tve.ui.components.models

import com.veltavo.luna.data.models.CollectionItem

/** One item a page component shows, with the collection item it came from. */
interface ContentItem {
    val collectionItem: CollectionItem
    val title: String
}
