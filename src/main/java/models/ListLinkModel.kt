/*
 * Shows a link item with its link's title, or with the item's title when the link has none. It
 * never has a subtitle or an image.
 */
package models

import com.veltavo.luna.data.models.CollectionItem

/** A link to another page, shown as a card: its title only. */
data class ListLinkModel(val item: CollectionItem) : ListItemModel {
    override fun getId(): String = item.id
    override fun getTitle(): String? = item.link?.title ?: item.title
    override fun getSubtitle(): String? = null
    override fun getImageUrl(): String? = null
}
