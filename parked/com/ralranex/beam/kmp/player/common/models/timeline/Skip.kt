package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration2
import com.ralranex.beam.kmp.player.common.core.StreamTime

/**
 * Start and duration use StreamTime and Duration2 rather than Milliseconds.
 */
data class Skip(
    val startTimeMs: StreamTime,
    val durationMs: Duration2,
    val label: String,
    val secondaryType: String
)
