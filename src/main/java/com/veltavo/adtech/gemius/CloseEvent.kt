/*
 * A hit category named "close" with the default STREAM type, tied to a media offset.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class CloseEvent(
    override val offset: MediaPosition
) : HitCategory("close"), PositionedEvent {

    override fun toString() = "Close(offset=$offset)"
}
