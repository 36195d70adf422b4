package com.ralranex.beam.kmp.player.timelinemanager.models

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime

/**
 * Properties are mutable, so a copy held elsewhere can change after it is emitted.
 */
data class StreamManifest(

    /**
     * Time at which the manifest was fetched
     */
    var anchorUtcTimeMs: StreamTime,

    /**
     * The total duration of the content
     */
    var totalDurationMs: Duration,

    /**
     * The periods that make up the stream
     */
    var periods: List<Period>
)
