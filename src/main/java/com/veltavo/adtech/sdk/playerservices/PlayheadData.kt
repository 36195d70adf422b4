/*
 * Returns the wall clock as a Duration, or the stream playhead when the wall clock is not
 * positive.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.DurationUtils
import com.veltavo.player.common.models.PlayheadData

internal fun PlayheadData.wallClock(): Duration {
    return DurationUtils.fromMillis(this.wallClock.takeIf { it > 0L } ?: streamPlayheadMs)
}
