/*
 * Hit category named play that carries a media offset as a positioned event.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class Play(override val offset: MediaPosition) : HitCategory("play"), PositionedEvent
