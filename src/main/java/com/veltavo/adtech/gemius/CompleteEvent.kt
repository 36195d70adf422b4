/*
 * A hit category named "complete" with the default STREAM type, tied to the media offset where it
 * occurred.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class CompleteEvent(
    override val offset: MediaPosition
) : HitCategory("complete"), PositionedEvent {

    override fun toString() = "Complete(offset=$offset)"
}
