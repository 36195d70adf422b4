/*
 * Holds one analytics event about an item as plain data. Every field but name may be null, and
 * name defaults to the CLICK constant when the caller gives none.
 */
package com.veltavo.tve.eventtracker.common.model

/**
 * An analytics event about an item: a click on a screen that leads to a tracked screen, or a
 * playback milestone of the item the player shows. [name] says which.
 */
data class TrackingEvent(
    val name: String = CLICK,
    val itemId: String? = null,
    val itemPosition: String? = null,
    val contentURN: String? = null,
    val contentId: String? = null,
    val shelfType: String? = null,
    val currentScreen: String? = null,
    val targetScreen: String? = null,
) {
    companion object {
        const val CLICK = "click"
    }
}
