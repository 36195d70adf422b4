/*
 * Mutable playback snapshot; isInAd starts as null, which is distinct from false.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

data class PlaybackState(
    var position: MediaPosition = MediaPosition(0),
    var duration: Duration = Duration(0),
    var isInAd: Boolean? = null,
    var isStarted: Boolean = false
)
