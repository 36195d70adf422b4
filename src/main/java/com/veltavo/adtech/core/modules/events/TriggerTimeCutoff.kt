/*
 * Lets an event cap how far into the stream timeline entries may trigger, and offers a shared
 * instance with no cap.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.MediaPosition

/**
 * Caps the stream position up to which timeline entries may trigger; null means no cap.
 */
interface TriggerTimeCutoff {
    val triggerTimeCap: MediaPosition?

    companion object {
        // Every call to empty() returns this one object.
        private val NONE = object : TriggerTimeCutoff {
            override val triggerTimeCap: MediaPosition? = null
        }

        /** No cap. */
        fun empty(): TriggerTimeCutoff = NONE
    }
}
