package com.veltavo.adtech.core.coordinator

import com.veltavo.adtech.common.Duration

/**
 * The config object used to define parameters for the coordinator.
 */
data class CoordinatorConfig(
    val heartbeatStep: Duration,
    val timelineLeeway: Duration,
    val adBreakWillStartLookahead: Duration,
    val heartbeatFudgeFactor: Double = 10.0
)
