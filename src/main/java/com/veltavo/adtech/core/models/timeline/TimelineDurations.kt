package com.veltavo.adtech.core.models.timeline

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.PlaybackTimeline

/**
 * The length of the stream's content: its chapters together, ads left out.
 */
fun PlaybackTimeline.contentDuration(): Duration = Duration(chapters.sumOf { it.duration.millis })
