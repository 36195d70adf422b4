/*
 * Turns an episode's title into a season and episode label followed by its name; any other item is
 * returned unchanged.
 */
package com.veltavo.tve.ui.components.mappers

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType

/** Gives grid items the title a card shows: episodes are named with their season and episode. */
class ItemMapper {

    fun map(item: CollectionItem): CollectionItem {
        val video = item.video ?: return item
        // Only episodes are renamed; videos and items without a video keep their title.
        if (item.type != ItemType.Episode) return item
        val label = listOfNotNull(
            video.seasonNumber?.let { "S$it" },
            video.episodeNumber?.let { "E$it" }
        ).joinToString(" ")
        // Season 2, episode 5, named "Pilot" gives "S2 E5 · Pilot". With only an episode number it
        // gives "E5 · Pilot". With neither number the item is left unchanged.
        return if (label.isEmpty()) item else item.copy(title = "$label · ${video.name}")
    }
}
