/*
 * Forwards each emitted value unchanged to the wrapped collector and exposes the given
 * active-range state beside it as an ActiveRangeSource.
 */
package com.veltavo.adtech.sdk.playerservices

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

internal class ActiveRangeCollector<T>(
  private val flowCollector: FlowCollector<T>,
  override val activeRangeState: StateFlow<ActiveRangeState>
) : ActiveRangeSource<T>, FlowCollector<T> {
  override suspend fun emit(value: T) {
    flowCollector.emit(value)
  }
}
