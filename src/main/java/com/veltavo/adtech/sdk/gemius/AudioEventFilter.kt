/*
 * Function object that maps a mute-state change event to its isMuted flag, for use as a map step.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.player.common.events.MuteStateEvent

object AudioEventFilter : (MuteStateEvent.MuteStateChangeEvent) -> Boolean {
    override fun invoke(it: MuteStateEvent.MuteStateChangeEvent): Boolean {
        return it.isMuted
    }
}
