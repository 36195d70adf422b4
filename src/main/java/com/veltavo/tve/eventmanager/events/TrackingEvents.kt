/*
 * Builds a TrackingEvent for each playback milestone from a collection item. The event takes the
 * constant as its name, the item's id, its type's wire name as content URN, and its video's id,
 * which is null when the item has no video.
 */
package com.veltavo.tve.eventmanager.events

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.tve.eventtracker.common.model.TrackingEvent

/** The playback milestones tracked for the collection item the player shows. */
object TrackingEvents {
    const val AD_START = "ad-start"
    const val VIDEO_START = "video-start"
    const val VIDEO_AUTOPLAY_START = "video-autoplay-start"
    const val VIDEO_COMPLETED = "video-completed"

    fun adStart(item: CollectionItem) = event(AD_START, item)

    fun videoStart(item: CollectionItem) = event(VIDEO_START, item)

    fun videoAutoplayStart(item: CollectionItem) = event(VIDEO_AUTOPLAY_START, item)

    fun videoCompleted(item: CollectionItem) = event(VIDEO_COMPLETED, item)

    private fun event(name: String, item: CollectionItem) = TrackingEvent(
        name = name,
        itemId = item.id,
        contentURN = item.type.wireName,
        contentId = item.video?.id,
    )
}
