/*
 * Hit category named start that carries a media offset as a positioned event.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class Start(override val offset: MediaPosition) : HitCategory("start"), PositionedEvent
