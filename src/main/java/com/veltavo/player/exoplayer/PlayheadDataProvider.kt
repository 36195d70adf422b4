/*
 * Builds PlayheadData from the wrapper's current position, its content-time position and its
 * playback duration, using 0 when no duration is available; construction registers this object
 * with the event handler as its playhead data provider.
 */
package com.veltavo.player.exoplayer

import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.common.models.PlayheadData

internal class PlayheadDataProvider(
    private val exoPlayerWrapper: ExoPlayerWrapper,
    exoPlayerEventHandler: ExoPlayerEventHandler,
) : CommonScopeHelper {

    init {
        exoPlayerEventHandler.setPlayheadDataProvider(this)
    }

    override fun fetchPlayheadData(): PlayheadData {
        return PlayheadData(
            exoPlayerWrapper.getCurrentPositionMs(),
            exoPlayerWrapper.getPlayerPositionInContentTimeMs(),
            exoPlayerWrapper.getPlaybackDuration() ?: 0L,
        )
    }
}
