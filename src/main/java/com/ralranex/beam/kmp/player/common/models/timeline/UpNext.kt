/*
 * Plain value holding an up-next entry's start, duration, label and secondary type.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime

data class UpNext(
    val startTimeMs: StreamTime,
    val durationMs: Duration,
    val label: String,
    val secondaryType: String
)
