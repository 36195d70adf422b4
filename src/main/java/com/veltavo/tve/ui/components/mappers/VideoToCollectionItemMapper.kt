package com.veltavo.tve.ui.components.mappers

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.data.models.Video2

/**
 * The collection item that shows [video]: [collectionItem] with the video put in, or a new video
 * item when there is none; no video leaves the item as it is.
 */
fun videoToCollectionItemMapper(video: Video2?, collectionItem: CollectionItem?): CollectionItem? = when {
    video == null -> collectionItem
    collectionItem == null -> CollectionItem(video.id, ItemType.Video, video.name, video2 = video)
    else -> collectionItem.copy(video2 = video, title = video.name)
}
