/*
 * Hit category named programstart that carries a media offset as a positioned event.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class ProgramStart(override val offset: MediaPosition) : HitCategory("programstart"),
    PositionedEvent
