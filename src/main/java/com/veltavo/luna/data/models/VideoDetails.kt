/*
 * Small value types attached to Video; ratings form a sealed set so callers can handle each form
 * exhaustively.
 */
package com.veltavo.luna.data.models

/** A show a video belongs to. */
data class Show(val id: String, val analyticsId: String? = null)

/** A named entry of the backend's taxonomies: a sport, event, competition, genre or content package. */
data class Taxonomy(val id: String, val name: String? = null)

data class Image(val url: String?)

/** A video's rating, as an image, a text or descriptors. */
sealed class Rating {
    data class ImageRating(val image: Image) : Rating()
    data class TextRating(val text: String) : Rating()
    /**
     * An object because this rating form carries no data.
     */
    object DescriptorRating : Rating()
}

/** How a video is broadcast, by the backend's value. */
enum class BroadcastType(val value: String) {
    OnNow("ON_NOW"),
    Live("LIVE"),
    Vod("VOD");

    /**
     * fromValue compares ignoring case, so on_now maps to OnNow, while an unrecognised value falls
     * back to Vod.
     */
    companion object {
        /** An unknown value is video on demand. */
        fun fromValue(value: String): BroadcastType = values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: Vod
    }
}
