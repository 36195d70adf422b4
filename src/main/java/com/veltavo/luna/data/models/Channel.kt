/*
 * Channel model whose mediaContent falls back to a route built from the id when none is given, so
 * id 42 yields /channel/42.
 */
package com.veltavo.luna.data.models

/** A live channel: its id, name and the page route that shows it. */
data class Channel(
    val id: String,
    val name: String,
    val description: String? = null,
    val route: String? = null,
    val alternateId: String? = null,
    val analyticsId: String? = null,
    val code: String? = null,
    val images: List<Image> = emptyList()
) {
    val mediaContent: MediaContent
        get() = MediaContent.Channel(id, route ?: "/channel/$id")
}
