package com.veltavo.adtech.sdk.gemius

import com.veltavo.adtech.gemius.Playhead
import com.veltavo.player.common.models.PlayheadData

/**
 * Builds a Playhead from the stream and content playheads (playheadRange). It is used for every stream mode except channels.
 */
object EndPlayheadMapper : (PlayheadData) -> Playhead {
    override fun invoke(playheadData: PlayheadData): Playhead =
        playheadData.playheadRange
}
