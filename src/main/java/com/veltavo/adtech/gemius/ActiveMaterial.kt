/*
 * Models what is currently playing: either an ad with its offset and duration, or main content.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

sealed class ActiveMaterial {
    data class Ad(val offset: MediaPosition, val duration: Duration) : ActiveMaterial()
    data object Content : ActiveMaterial()
}
