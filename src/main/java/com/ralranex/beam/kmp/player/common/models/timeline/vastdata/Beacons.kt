/*
 * Impression and completion URL lists that NonLinearAdData reads through this interface.
 */
package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

interface Beacons {
    val impressions: List<String>
    val completes: List<String>
}
