package com.veltavo.adtech.sdk.gemius

import com.veltavo.adtech.gemius.Playhead
import com.veltavo.player.common.models.PlayheadData

/**
 * Builds a Playhead from the program date time (pdtRange). It is used only for channel streams.
 */
object StartPlayheadMapper : (PlayheadData) -> Playhead {
    override fun invoke(playheadData: PlayheadData): Playhead =
        playheadData.pdtRange
}
