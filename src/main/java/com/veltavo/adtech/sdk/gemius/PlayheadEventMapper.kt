/*
 * Function object that maps a playback progress event to the playhead data it carries.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.models.PlayheadData

object PlayheadEventMapper : (PlaybackProgressEvent) -> PlayheadData {
    override fun invoke(it: PlaybackProgressEvent): PlayheadData = it.playheadData
}
