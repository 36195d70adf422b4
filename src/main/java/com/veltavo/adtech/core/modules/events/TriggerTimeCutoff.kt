package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.MediaPosition

/**
 * Caps the stream position up to which timeline entries may trigger; null means no cap.
 */
interface TriggerTimeCutoff {
    val triggerTimeCap: MediaPosition?
}
