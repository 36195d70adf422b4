/*
 * Namespace for pause ad types; its BeaconEvents, with both lists empty, is the default beacon set
 * of NonLinearAdData.
 */
package com.veltavo.player.common.models.timeline.vastdata

/**
 * Pause ads report only impressions and completes.
 */
object PauseAdData {
    data class BeaconEvents(
        override val impressions: List<String> = emptyList(),
        override val completes: List<String> = emptyList(),
    ) : AdData.BeaconEvents
}
