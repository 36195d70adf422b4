/*
 * Wraps a CollectionItem as a CardModel, preferring the video's own fields and falling back to the
 * item's. The companion's from derives the slot, the live flag and the progress once, from a given
 * now. These values therefore go stale as time passes, and a fresh model is needed to update them.
 */
package model

import com.veltavo.luna.data.models.CollectionItem
import images.ImageItemSelector
import java.util.Date

/**
 * A video in a channel's schedule: its slot ([scheduleStart] to [scheduleEnd]) and, at the time
 * it was made, whether it is on now and how far through it is.
 */
data class VideoCardModel(
    val item: CollectionItem,
    val imageSource: ImageSource?,
    val scheduleStart: Date?,
    val scheduleEnd: Date?,
    val isLive: Boolean,
    val progress: Int?,
    val isLocked: Boolean? = null,
    val isFallbackItem: Boolean = false,
    val underlineText: String? = null
) : CardModel {

    data class ImageSource(val images: List<ImageItemSelector.Image>)

    override fun getId(): String = item.id
    /**
     * The title prefers the show name and the headline prefers the episode name; both fall back to
     * the item's title.
     */
    override fun title(): String? = item.video?.showName ?: item.title
    override fun headline(): String = item.video?.name ?: item.title
    override fun getDescription(): String = item.video?.description.orEmpty()
    override fun imageUrl(): String? = ImageItemSelector.first(imageSource?.images)?.url

    companion object {
        /** The item's slot starts at its air time and lasts its duration; [now] tells what is live. */
        fun from(item: CollectionItem, now: Date): VideoCardModel {
            val start = item.video?.airDate
            // The end is the start plus the duration in seconds: a start at 20:00 with 1800
            // seconds ends at 20:30. Without either value there is no end.
            val end = start?.let { s -> item.video?.durationSeconds?.let { Date(s.time + it * 1000) } }
            // Live covers the start inclusively and the end exclusively, so at the exact end
            // instant the slot is no longer live.
            val live = start != null && end != null && now >= start && now < end
            // Progress is the elapsed share, clamped to 0..100: 900 of 1800 seconds gives 50, a
            // time before the start gives 0 and a time after the end gives 100. A slot of zero
            // length gets null instead of a division by zero.
            val progress = if (start != null && end != null && end.after(start)) {
                (((now.time - start.time).coerceIn(0, end.time - start.time)) * 100 / (end.time - start.time)).toInt()
            } else null
            // The image list holds at most the video's one image URL. An item without one gets an
            // empty list, and so a null imageUrl.
            return VideoCardModel(
                item = item,
                imageSource = ImageSource(listOfNotNull(item.video?.imageUrl?.let { ImageItemSelector.Image(it) })),
                scheduleStart = start,
                scheduleEnd = end,
                isLive = live,
                progress = progress,
                // An item without a slot stands in for a schedule the backend could not give.
                isFallbackItem = start == null
            )
        }
    }
}
