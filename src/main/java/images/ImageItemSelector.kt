/*
 * Used by VideoCardModel.imageUrl. Entries whose URL is empty or only whitespace are skipped, and
 * a null list gives null.
 */
package images

/** Picks the image to show from an item's images. */
object ImageItemSelector {
    data class Image(val url: String)

    /** The first image with a URL; null when there is none. */
    fun first(images: List<Image>?): Image? = images?.firstOrNull { it.url.isNotBlank() }
}
