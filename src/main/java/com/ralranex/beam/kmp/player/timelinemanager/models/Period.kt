package com.ralranex.beam.kmp.player.timelinemanager.models

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime

/**
 * Period is a part of the whole duration. A period limits the whole timeline to just a
 * specified duration.
 */
data class Period(

    /**
     * Start time of timeline.
     */
    var startTimeMs: StreamTime,

    /**
     * Duration of timeline.
     */
    var durationMs: Duration
)
