package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.models.timeline.Range
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/**
 * A [FlowCollector] that also exposes the state of the active [Range].
 */
interface ActiveRangeSource<in T> : FlowCollector<T> {
  /**
   * The active-range state shared with subscribers; it starts as UNKNOWN when built through
   * collectCombinedPlayback.
   */
  val activeRangeState: StateFlow<ActiveRangeState>

  /** The ranges of the active states in [activeRangeState]. */
  val activeRanges: Flow<Range>
    get() = activeRangeState.filterIsInstance<ActiveRangeState.Active>().map { it.range }
}
