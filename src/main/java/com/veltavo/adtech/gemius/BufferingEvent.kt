/*
 * A hit category named "buffering" with the default STREAM type, tied to the media offset where it
 * occurred.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class BufferingEvent(
    override val offset: MediaPosition
) : HitCategory("buffering"), PositionedEvent {

    override fun toString() = "Buffering(offset=$offset)"
}
