/*
 * Puts ad breaks and chapters behind one sealed type, so callers read duration and window the same
 * way and match on the subclass to reach the wrapped model.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter

sealed class PlaybackRange {

    abstract val duration: Duration
    /**
     * Holds a start position, not a span; each subclass copies it from its own model.
     */
    abstract val window: MediaPosition

    data class AdBreakRange(val adBreak: AdBreak) : PlaybackRange() {
        override val duration: Duration = adBreak.duration
        override val window: MediaPosition = adBreak.startPosition
    }

    data class ChapterRange(val chapter: Chapter) : PlaybackRange() {
        override val duration: Duration = chapter.duration
        override val window: MediaPosition = chapter.position
    }
}
