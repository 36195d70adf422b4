/*
 * Maps the player's playback type onto the ad-tech start type, either directly or through
 * ContentMetadata.playbackType.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.player.common.core.PlaybackType
import com.veltavo.player.common.models.ContentMetadata

/**
 * Null and any unlisted type default to USER_INITIATED.
 */
internal fun PlaybackType?.fromPlaybackType(): PlaybackStartType =
    when (this) {
        PlaybackType.AUTO -> PlaybackStartType.AUTO
        PlaybackType.CONTINUOUS -> PlaybackStartType.CONTINUOUS
        PlaybackType.END_CARD -> PlaybackStartType.END_CARD
        else -> PlaybackStartType.USER_INITIATED
    }

internal fun ContentMetadata.playbackStartType(): PlaybackStartType = playbackType.fromPlaybackType()
