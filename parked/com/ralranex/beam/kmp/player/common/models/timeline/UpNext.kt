package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration2
import com.ralranex.beam.kmp.player.common.core.StreamTime

/**
 * Same shape as Skip, but a distinct type, so the two never compare equal.
 */
data class UpNext(
    val startTimeMs: StreamTime,
    val durationMs: Duration2,
    val label: String,
    val secondaryType: String
)
