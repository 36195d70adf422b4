package com.veltavo.adtech.core.models.ads

import com.veltavo.adtech.common.Duration2
import com.veltavo.adtech.common.MediaPosition

/**
 * One linear ad within an [AdBreak2].
 *
 * @property duration how long the ad plays
 * @property startPosition where the ad starts in the stream
 */
data class Ad2(
    val duration: Duration2,
    val startPosition: MediaPosition,
    val id: String? = null,
    val title: String? = null,
)
