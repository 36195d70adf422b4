/*
 * View helpers for a rounded solid background, for styled text and for the default label of a list
 * video.
 */
package viewextensions

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/** A rounded background of [color]; [radius] in pixels. */
fun View.adjustBackgroundWithCornerRadius(color: Int, radius: Float) {
    // Replaces any existing background with a new GradientDrawable.
    background = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }
}

/** Sets the text, its colour and its size (in pixels). */
fun TextView.setTextAndColor(text: String, color: Int, size: Float) {
    this.text = text
    setTextColor(color)
    setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    // Also forces the view to be visible, so a view hidden earlier shows again.
    visibility = View.VISIBLE
}

/** "S2 E1 · 25 min" for a video; either part alone when the other is unknown. */
fun models.ListVideoModel.getDefaultLabel(context: android.content.Context): String {
    val video = item.video
    // The episode part needs both the season and the episode number; if either is missing, the
    // part is left out.
    val episode = video?.seasonNumber?.let { season ->
        video.episodeNumber?.let { context.getString(com.veltavo.dlfgo.R.string.season_episode_label, season, it) }
    }
    // Minutes round up: 61 seconds gives 2, 3600 gives 60 and 0 gives 0.
    val duration = video?.durationSeconds?.let { context.getString(com.veltavo.dlfgo.R.string.duration_minutes, (it + 59) / 60) }
    return listOfNotNull(episode, duration).joinToString(" · ")
}
