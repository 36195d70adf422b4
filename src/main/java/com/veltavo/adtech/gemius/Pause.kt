/*
 * Hit category named pause that carries a media offset as a positioned event.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class Pause(override val offset: MediaPosition) : HitCategory("pause"), PositionedEvent
