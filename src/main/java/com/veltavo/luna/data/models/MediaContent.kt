/*
 * Two playable forms; the Video.mediaContent extension wraps a video, while Channel builds its own
 * from its id and route.
 */
package com.veltavo.luna.data.models

/** What a player shows: a video, or a channel with the [url] (route) of its page. */
sealed class MediaContent {
    data class Video(val video: com.veltavo.luna.data.models.Video) : MediaContent()
    data class Channel(val id: String, val url: String) : MediaContent()
}

val Video.mediaContent: MediaContent
    get() = MediaContent.Video(this)
