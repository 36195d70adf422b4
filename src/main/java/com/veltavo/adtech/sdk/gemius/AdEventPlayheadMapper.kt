/*
 * Function object that maps an active-range change event to the playhead data it carries.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.models.PlayheadData

object AdEventPlayheadMapper : (ActiveRangeChangeEvent) -> PlayheadData {
    override fun invoke(it: ActiveRangeChangeEvent): PlayheadData = it.playhead
}
