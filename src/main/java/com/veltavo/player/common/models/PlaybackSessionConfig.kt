/*
 * Serializable session configuration: a list of named features, each on or off.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackSessionConfig(val features: List<Feature>) {
    @Serializable
    data class Feature(val name: String, val enabled: Boolean)
}
