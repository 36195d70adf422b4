/*
 * Carries the metadata of a starting session under the name session-started.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.SessionMetadata

/**
 * A streaming session started with [session].
 */
data class PositionEvent(val session: SessionMetadata) : PlayerEvent() {
    override val name = "session-started"
}
