package com.veltavo.tve.eventtracker.click.model

/** A click the app reports: what was clicked, where it leads and on which component. */
data class ClickEvent(
    val clickName: String,
    val destinationId: String = "",
    val showLabel: String = "",
    val isNavigationClick: Boolean = false
)
