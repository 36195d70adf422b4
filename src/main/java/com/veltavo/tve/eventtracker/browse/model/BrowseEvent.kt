package com.veltavo.tve.eventtracker.browse.model

/**
 * A page or panel the user was shown, with how many items it held and, when timed, how long its
 * content took to load and to paint (ms).
 */
data class BrowseEvent(
    val title: String,
    val titleId: Int,
    val numberOfItems: Int = 0,
    val contentLoadTime: Long = 0,
    val screenPaintTime: Long = 0,
)
