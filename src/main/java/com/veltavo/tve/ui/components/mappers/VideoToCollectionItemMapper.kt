/*
 * Builds or updates the collection item that carries a video.
 */
package com.veltavo.tve.ui.components.mappers

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.data.models.Video

/**
 * The collection item that shows [video]: [collectionItem] with the video put in, or a new video
 * item when there is none; no video leaves the item as it is.
 */
fun videoToCollectionItemMapper(video: Video?, collectionItem: CollectionItem?): CollectionItem? = when {
    video == null -> collectionItem
    // The new item takes the video's id and name, and its type is always Video.
    collectionItem == null -> CollectionItem(video.id, ItemType.Video, video.name, video = video)
    else -> collectionItem.copy(video = video, title = video.name)
}
