package com.ralranex.player.sonic.pir.model.response

/**
 * Times in ms: where the video is about to end (postroll / up next), and the first (intro) and
 * second (recap) skippable sections.
 */
data class SkipMarkers(
    val duration: Long = 0,
    val firstStart: Long = 0,
    val firstEnd: Long = 0,
    val secondStart: Long = 0,
    val secondEnd: Long = 0,
)
