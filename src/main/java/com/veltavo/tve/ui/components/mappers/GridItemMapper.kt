/*
 * Filters and maps a page of a grid's collection.
 */
package com.veltavo.tve.ui.components.mappers

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.templateengine.ComponentRenderer
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** Maps a page of a grid's collection to the items the grid adds. */
object GridItemMapper {

    /**
     * Maps each item with [mapper]. Past the first page, items the grid already holds in
     * [loadedItems] are left out; with a [selectedDate], only items aired that day (UTC) or without
     * an air date stay.
     */
    fun map(
        renderer: ComponentRenderer,
        collectionItems: List<CollectionItem>,
        loadedItems: List<CollectionItem>,
        selectedDate: Date?,
        mapper: ItemMapper
    ): List<CollectionItem> {
        // Only pages after the first drop items whose id the grid already holds; on page 1 every
        // item passes.
        val known = if (renderer.paginationState.pageNumber > 1) loadedItems.map { it.id }.toSet() else emptySet()
        return collectionItems
            .filter { it.id !in known }
            .filter { item -> selectedDate == null || item.video?.airDate?.let { sameDay(it, selectedDate) } ?: true }
            .map(mapper::map)
    }

    /**
     * Compares year and day of year in UTC. For example, 23:30 UTC and 00:30 UTC on the next day
     * count as different days, whatever the device's local zone says.
     */
    private fun sameDay(first: Date, second: Date): Boolean {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = first
        val day = calendar.get(Calendar.YEAR) to calendar.get(Calendar.DAY_OF_YEAR)
        calendar.time = second
        return day == (calendar.get(Calendar.YEAR) to calendar.get(Calendar.DAY_OF_YEAR))
    }
}
