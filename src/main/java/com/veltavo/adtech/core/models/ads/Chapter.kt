package com.veltavo.adtech.core.models.ads

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

/**
 * A stretch of content between ad breaks.
 */
data class Chapter(
    val position: MediaPosition,
    val duration: Duration,
)
