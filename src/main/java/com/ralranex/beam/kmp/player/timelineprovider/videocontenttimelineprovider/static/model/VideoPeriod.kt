/*
 * A plain data holder: a period is given by its start and its length rather than an end, so its
 * end must be derived from the two.
 */
package com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model

import com.ralranex.beam.kmp.player.common.core.ContentTime
import com.ralranex.beam.kmp.player.common.core.Duration

/**
 * A part of the video (main content or a promo) in content time, with the annotations inside it.
 */
data class VideoPeriod(
    val type: VideoPeriodType,
    val startTimeMs: ContentTime,
    val durationMs: Duration,
    val annotations: List<VideoAnnotation>,
) {
    /**
     * Only two period kinds exist: main content and promo.
     */
    enum class VideoPeriodType {
        MAIN,
        PROMO,
    }
}
