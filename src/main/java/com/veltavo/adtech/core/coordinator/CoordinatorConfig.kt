package com.veltavo.adtech.core.coordinator

import com.veltavo.adtech.common.Duration2

/**
 * The config object used to define parameters for the coordinator.
 */
data class CoordinatorConfig(
    val heartbeatStep: Duration2,
    val timelineLeeway: Duration2,
    val adBreakWillStartLookahead: Duration2,
    val heartbeatFudgeFactor: Double = 10.0
)
