/*
 * Builds the overline line of a video card from two optional parts, the schedule slot and the
 * season/episode label, and joins whichever exist with a middle dot.
 */
package formatters

import android.content.Context
import com.veltavo.dlfgo.R
import model.VideoCardModel
import time.TimeFormatter

object OverlineFormatter {
    /** "4:30 PM – 5:00 PM" for a scheduled slot, "S2 E1" added for an episode; empty when neither is known. */
    fun format(model: VideoCardModel, context: Context): String {
        // A start without an end gives the start time alone, because listOfNotNull drops the
        // missing end. With no start there is no slot part at all, even when an end is known.
        val slot = model.scheduleStart?.let { start ->
            listOfNotNull(start, model.scheduleEnd).joinToString(" – ") { TimeFormatter.formatTime(it) }
        }
        // The label needs both numbers, so a video with only a season number gets no episode part.
        val episode = model.item.video?.let { video ->
            video.seasonNumber?.let { s -> video.episodeNumber?.let { e -> context.getString(R.string.season_episode_label, s, e) } }
        }
        return listOfNotNull(slot, episode).joinToString(" · ")
    }
}
