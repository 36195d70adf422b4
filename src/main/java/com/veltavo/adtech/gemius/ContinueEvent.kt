/*
 * A hit category named "continue" with the default STREAM type, tied to the media offset where it
 * occurred.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class ContinueEvent(
    override val offset: MediaPosition
) : HitCategory("continue"), PositionedEvent {

    override fun toString() = "Continue(offset=$offset)"
}
