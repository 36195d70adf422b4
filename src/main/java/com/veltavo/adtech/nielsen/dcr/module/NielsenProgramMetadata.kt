/*
 * Builds Nielsen program metadata from video metadata, replacing a missing title or episode title
 * with an empty string.
 */
package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import java.util.concurrent.TimeUnit

/**
 * Duration is the span from programStartTime to programEndTime only when both exist; otherwise it
 * is 24 hours.
 */
internal fun VideoMetadata.toNielsenProgramMetadata() =
    ProgramMetadata(
        subtitle = episodeTitle ?: "",
        title = showTitle ?: "",
        duration = programStartTime?.let { start -> programEndTime?.durationSince(start) } ?:
        Duration(24, TimeUnit.HOURS)
    )
