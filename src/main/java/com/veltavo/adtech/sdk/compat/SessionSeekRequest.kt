package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.player.common.core.SeekInitiator

/**
 * A seek the player was asked for, as the ad-tech session sees it: where to and who asked.
 */
internal data class SessionSeekRequest(
    val destination: MediaPosition,
    val initiator: SeekInitiator
)
