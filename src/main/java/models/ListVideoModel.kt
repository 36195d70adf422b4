/*
 * A snapshot of a video item for list cards, computed by from at a given time. The live, new and
 * progress values do not update afterwards. The custom label is private and is reached through
 * hasCustomLabel and getCustomLabel, which DetailListMiniWidget uses to choose between it and the
 * default label.
 */
package models

import android.content.Context
import com.veltavo.luna.data.models.CollectionItem
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A video shown as a list card, as it stands at the time it was made: whether its slot is on now,
 * whether it is new, how far through the live slot it is, its badges, label and lock.
 */
data class ListVideoModel(
    val item: CollectionItem,
    val isLive: Boolean,
    val isNew: Boolean,
    val progress: Int,
    val badges: List<Badge>?,
    val networkLogoUrl: String?,
    private val customLabel: String?,
    private val locked: Boolean
) : ListItemModel {

    /** A badge on the card: its tag's text. */
    data class Badge(val tagLabelAndValue: String?)

    /**
     * The episode name for the card's main line, falling back to the item's title. getTitle, by
     * contrast, returns the item's title itself.
     */
    val videoTitle: String
        get() = item.video?.name ?: item.title

    val hasCustomLabel: Boolean
        get() = !customLabel.isNullOrBlank()

    fun getCustomLabel(context: Context): String = customLabel.orEmpty()

    fun isUnlocked(): Boolean = !locked

    override fun getId(): String = item.id
    override fun getTitle(): String? = item.title
    override fun getSubtitle(): String? = item.video?.showName
    override fun getImageUrl(): String? = item.video?.imageUrl

    companion object {
        /** Aired at most this long ago, a video counts as new. */
        private val NEW_FOR_MS = TimeUnit.DAYS.toMillis(7)

        /** The item's slot runs from its air date for its duration; [now] tells what is live or new. */
        fun from(item: CollectionItem, now: Date): ListVideoModel {
            val video = item.video
            val start = video?.airDate
            // The end is the air date plus the duration: 3600 seconds after 18:00 ends at 19:00.
            val end = start?.let { s -> video.durationSeconds?.let { Date(s.time + it * 1000) } }
            val live = start != null && end != null && now >= start && now < end
            // Only a live slot has progress; all other slots get 0. Live implies that both start
            // and end exist and that the end is after the start, so the assertions hold and the
            // divisor is positive. 15 minutes into a 60-minute slot gives 25.
            val progress = if (live) ((now.time - start!!.time) * 100 / (end!!.time - start.time)).toInt() else 0
            // New means not live, already aired and aired within the last seven days, so an airing
            // due later or one eight days old is not new. Locked counts only an explicit true; a
            // missing flag means unlocked.
            return ListVideoModel(
                item = item,
                isLive = live,
                isNew = !live && start != null && !start.after(now) && now.time - start.time <= NEW_FOR_MS,
                progress = progress,
                badges = video?.badges?.map { Badge(it) },
                networkLogoUrl = video?.networkLogoUrl,
                customLabel = video?.label,
                locked = video?.locked == true
            )
        }
    }
}
