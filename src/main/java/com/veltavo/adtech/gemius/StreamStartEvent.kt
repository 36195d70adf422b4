package com.veltavo.adtech.gemius

/**
 * The "streamstart" hit, sent once when a stream's session starts, before any material plays.
 */
data object StreamStartEvent : HitCategory("streamstart")
