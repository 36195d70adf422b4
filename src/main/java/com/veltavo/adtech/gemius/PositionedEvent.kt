/*
 * Marks hit categories that carry a media offset; the factory uses an is check on it to add offset
 * fields.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

sealed interface PositionedEvent {
    val offset: MediaPosition
}
