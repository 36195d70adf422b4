package com.veltavo.tve.eventtracker.browse.model

/** A page or panel the user was shown, with how many items it held. */
data class BrowseEvent(
    val title: String,
    val titleId: Int,
    val numberOfItems: Int = 0,
)
