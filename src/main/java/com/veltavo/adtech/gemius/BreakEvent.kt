/*
 * A hit category named "break" with the default STREAM type, tied to a media offset.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class BreakEvent(
    override val offset: MediaPosition
) : HitCategory("break"), PositionedEvent {

    override fun toString() = "Break(offset=$offset)"
}
