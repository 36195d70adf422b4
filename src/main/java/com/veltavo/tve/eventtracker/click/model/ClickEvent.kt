package com.veltavo.tve.eventtracker.click.model

/**
 * A click the app reports: what was clicked, where it leads and on which component; for a click on
 * an item, the item (id, title, content type and id), its shelf and position, and whether the click
 * acts in place ([isInteractive]) rather than opening something; [currentScreen] when the click
 * names its screen itself.
 */
data class ClickEvent(
    val clickName: String,
    val destinationId: String = "",
    val showLabel: String = "",
    val isNavigationClick: Boolean = false,
    val position: String? = null,
    val currentScreen: String? = null,
    val itemId: String? = null,
    val title: String? = null,
    val contentType: String? = null,
    val contentId: String? = null,
    val section: String? = null,
    val isInteractive: Boolean? = null,
)
