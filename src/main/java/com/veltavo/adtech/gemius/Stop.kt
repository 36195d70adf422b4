/*
 * Hit category named stop that carries a media offset as a positioned event.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class Stop(override val offset: MediaPosition) : HitCategory("stop"), PositionedEvent
