package com.veltavo.adtech.freewheel.videoview.domain

import com.veltavo.adtech.common.TimeInterval

/**
 * Contains all the parameters needed to build a [BeaconUrl].
 *
 * @property contentWatched                    - watched time to be reported. Null when no beacon is due
 */
internal data class BeaconUrlParameters(val contentWatched: TimeInterval?) {
    // 1 when nothing has been watched yet, 0 otherwise
    fun getWatchedFlag(): Int {
        // A null watched time compares unequal to 0.0, so the flag is 0 when no beacon is due.
        return if (contentWatched?.inSeconds() == 0.0) 1 else 0
    }
}
