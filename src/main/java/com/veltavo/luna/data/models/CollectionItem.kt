package com.veltavo.luna.data.models

/**
 * One item of a collection: a video, a show, a channel or a link to another page. [video] is set
 * for video-like items, [link] for links; [route] is the page the item opens, as the backend gives it
 * (a link's page, a show's page, a video's watch page, a channel's page).
 */
data class CollectionItem(
    val id: String,
    val type: ItemType,
    val title: String,
    val video: Video? = null,
    val link: Link? = null,
    val route: String? = link?.route
) {
    /** A link to another page of the app: [route] is the page's route on the backend. */
    data class Link(val id: String, val title: String, val route: String)
}
