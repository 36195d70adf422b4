/*
 * Function object that maps any player event to the playhead data it carries.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.PlayheadData

object EventPlayheadMapper : (PlayerEvent) -> PlayheadData {
    override fun invoke(it: PlayerEvent): PlayheadData = it.playhead
}
