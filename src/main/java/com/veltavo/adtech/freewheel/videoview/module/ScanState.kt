/*
 * Immutable snapshot of scan progress. Starting values are zero watched content, index zero, a
 * lower bound of minus one, and no snapshot or URL parameters.
 */
package com.veltavo.adtech.freewheel.videoview.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.freewheel.videoview.domain.BeaconUrlParameters

internal data class ScanState(
    val contentWatched: Duration = Duration(0),
    val searchIndex: Int = 0,
    val lowerSearchBound: Duration = Duration(-1),
    val progressEvent: PlayheadEvents.PlayheadSnapshot? = null,
    val urlParameters: BeaconUrlParameters? = null,
)
