package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.sdk.playerservices.flattenRanges
import com.veltavo.player.common.models.timeline.Timeline
import timber.log.Timber

/**
 * Writes the given [Timeline] to the log.
 *
 * @receiver [Timeline] to log.
 */
internal fun Timeline.logTimeline() {
    logTimelineRanges()
}

/**
 * Writes the timeline itself.
 */
private fun Timeline.logTimelineRanges() {
    // The ranges are flattened first, so nested ranges print as one flat list, one line per range.
    val out = this.flattenRanges()
        .map { range ->
            val start = MediaPosition(range.startTime)

            "${range::class.simpleName} ${Duration(range.duration)} long @ $start"
        }

    // With an empty timeline only the "Timeline:" header is logged.
    Timber.d("Timeline: \n${out.joinToString("\n")}")
}
