package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.MediaPosition

/**
 * When an event happened in the stream and the stream's state at that moment.
 */
data class StreamEventData(
    val timestamp: MediaPosition,
    val streamInfo: StreamInfo,
)
