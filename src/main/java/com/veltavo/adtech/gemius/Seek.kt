/*
 * Hit category named seek that carries both the target offset and the origin position.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class Seek(
    override val offset: MediaPosition,
    val origin: MediaPosition
) : HitCategory("seek"), PositionedEvent
