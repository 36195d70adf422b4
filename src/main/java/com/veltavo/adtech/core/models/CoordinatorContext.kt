package com.veltavo.adtech.core.models

import com.veltavo.adtech.core.modules.events.CoordinatorEvent

/**
 * The coordinator's ids of the playback an event belongs to (its loaded content).
 */
typealias CoordinatorContext = CoordinatorEvent
