/*
 * Describes which skip section the overlay shows: Intro or Recap, each with a visibility flag and
 * an optional marker that is passed to the base class.
 */
package com.veltavo.player.skipsection.overlay.model

import com.veltavo.player.common.models.TimedVideoMarker

sealed class SkipSectionState constructor(
        val isVisible: Boolean,
        val rangeMarkerMetadata: TimedVideoMarker?
) {

    data class Intro(
            val visibility: Boolean,
            val range: TimedVideoMarker?
    ) : SkipSectionState(visibility, range)

    data class Recap(
            val visibility: Boolean,
            val range: TimedVideoMarker?
    ) : SkipSectionState(visibility, range)

}
