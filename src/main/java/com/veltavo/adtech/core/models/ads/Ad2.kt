package com.veltavo.adtech.core.models.ads

import com.veltavo.adtech.common.Duration2
import com.veltavo.adtech.common.MediaPosition

/**
 * One linear ad within an [AdBreak2].
 *
 * @property duration how long the ad plays
 * @property startPosition where the ad starts in the stream
 * @property type what the ad is (an ad, a filler, a kids bumper, a sponsor spot)
 */
data class Ad2(
    val duration: Duration2,
    val startPosition: MediaPosition,
    val id: String? = null,
    val title: String? = null,
    val type: AdType = AdType.AD,
) {
    /** Where the ad's window in the stream opens: its start position. */
    val window: MediaPosition
        get() = startPosition

    enum class AdType { AD, FILLER, KIDS_BUMPER, SPONSOR }
}
