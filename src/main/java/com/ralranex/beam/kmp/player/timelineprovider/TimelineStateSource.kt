package com.ralranex.beam.kmp.player.timelineprovider

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import kotlinx.coroutines.flow.Flow

/**
 * Exposes the current state of the timeline.
 *
 */
interface TimelineStateSource {
    /**
     * Emits null when no timeline data is available.
     */
    val timelineState: Flow<ManifestPeriod?>
}
