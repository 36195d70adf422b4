/*
 * Plain data for the up next feature. Countdown values are milliseconds, episode fields are
 * strings with the optional ones defaulting to null, and the enum names the card events the view
 * model reacts to.
 */
package com.veltavo.player.ui.overlay.upnext

/**
 * The up next countdown: it runs for [durationMs] and ends at the earlier of [startMs] and [endMs],
 * content positions in milliseconds.
 */
internal data class UpNextCountDownData(
    val startMs: Long,
    val endMs: Long,
    val durationMs: Long,
)

/**
 * The next item as the up next card shows it; season and episode numbers as given, shown only when
 * both are whole numbers.
 */
internal data class UpNextEpisodeData(
    val title: String,
    val subtitle: String,
    val episodeRating: String? = null,
    val episodeRatingIcon: String? = null,
    val thumbnailUrl: String? = null,
    val seasonNumber: String? = null,
    val episodeNumber: String? = null,
)

/** The up next view's actions, as the view model reacts to them. */
internal enum class OverlayEventType {
    UP_NEXT_VIEW_CLOSED,
    UP_NEXT_VIEW_CLOSED_BY_TIMEOUT,
    UP_NEXT_VIEW_CLICKED,
    UP_NEXT_VIEW_CLOSE_CLICKED,
}
