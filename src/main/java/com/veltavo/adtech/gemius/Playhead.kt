/*
 * Pairs a stream position with a content position; the factory converts the stream position to
 * wall-clock time.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

data class Playhead(
    val streamPosition: MediaPosition,
    val contentPosition: MediaPosition
)
