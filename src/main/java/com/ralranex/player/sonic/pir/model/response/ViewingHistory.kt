package com.ralranex.player.sonic.pir.model.response

/**
 * The user's progress on the video, as the backend recorded it.
 */
data class ViewingHistory(
    val isViewed: Boolean? = null,
    val isCompleted: Boolean? = null,
    val position: Long? = null,
    val lastStartedTimestamp: String? = null,
)
