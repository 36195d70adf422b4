package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime

/**
 * Start and duration use StreamTime and Duration rather than Milliseconds.
 */
data class Skip(
    val startTimeMs: StreamTime,
    val durationMs: Duration,
    val label: String,
    val secondaryType: String
)
