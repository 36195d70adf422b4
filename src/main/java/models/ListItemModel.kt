/*
 * The common contract of list cards. The companion's from picks the card kind by whether the item
 * carries a link, and a link wins even when a video is also present.
 */
package models

import com.veltavo.luna.data.models.CollectionItem
import java.util.Date

/** What a list card shows of any item: id, title, subtitle and image. */
interface ListItemModel {
    fun getId(): String
    fun getTitle(): String?
    fun getSubtitle(): String?
    fun getImageUrl(): String?

    companion object {
        /** A link item as a link card, any other item as a video card as it stands at [now]. */
        fun from(item: CollectionItem, now: Date): ListItemModel =
            if (item.link != null) ListLinkModel(item) else ListVideoModel.from(item, now)
    }
}
