/*
 * A hit category named "unload" with the default STREAM type, tied to a media offset.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class UnloadEvent(
    override val offset: MediaPosition
) : HitCategory("unload"), PositionedEvent {

    override fun toString() = "Unload(offset=$offset)"
}
