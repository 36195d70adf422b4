/*
 * Binds content-card views from a ContentModel: the progress meter's state, a tag linking a card's
 * root view to its widget, and the season-episode and air-date texts. No state is kept between
 * calls.
 */
package com.veltavo.tve.extensions

import android.content.Context
import android.view.View
import com.veltavo.dlfgo.R
import com.veltavo.tve.presentation.views.ProgressState
import com.veltavo.tve.presentation.views.VideoProgressBar
import com.veltavo.tve.ui.components.models.ContentModel
import java.text.DateFormat

/** Where a progress meter stands: each case shows it only for the progress it is meant for. */
enum class ProgressMeterCase { SHOW_DETAILS, CONTINUE_WATCHING }

/**
 * Sets the view's progress meter from the model: shown for continue-watching progress only when
 * [continueWatchingProgressEventHandler] is set, and never on a new item (not started yet).
 */
fun View.setupProgressMeter(
    model: ContentModel,
    continueWatchingProgressEventHandler: Boolean,
    progressMeterCase: ProgressMeterCase,
    isNew: Boolean
) {
    // Layouts without a progress bar are skipped silently, so cards of any kind may call this.
    val meter = findViewById<VideoProgressBar>(R.id.video_progress_bar) ?: return
    // E.g. CONTINUE_WATCHING with the handler flag false gives false, while SHOW_DETAILS gives
    // true unless isNew is set.
    val shown = !isNew && (progressMeterCase == ProgressMeterCase.SHOW_DETAILS || continueWatchingProgressEventHandler)
    // A meter that isn't shown still gets a state, with progress 0, so any progress set earlier on
    // this view is cleared.
    meter.setProgressState(ProgressState(if (shown) model.progress else 0, false))
}

/** Ties a card's root view to the widget that binds it, so the card can be found from its views. */
fun View.attachWidget(widget: View) = setTag(R.id.attached_widget, widget)

/** "S2 E1" for an episode; null when the item has no season or episode number. */
fun ContentModel.labelText(context: Context): String? {
    // Both numbers are needed, so an item with only one of them gets no label.
    val season = seasonNumber ?: return null
    val episode = episodeNumber ?: return null
    return context.getString(R.string.season_episode_label, season, episode)
}

/** The air date in the device's medium date format; empty when unknown. */
fun ContentModel.infoText(context: Context): String =
    airDate?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) } ?: ""
