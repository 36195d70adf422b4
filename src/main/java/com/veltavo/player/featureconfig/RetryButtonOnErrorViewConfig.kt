/*
 * Decodes a mutable stream-modes list from "stream_modes", which is empty when the key is absent.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RetryButtonOnErrorViewConfig(
    @SerialName("stream_modes")
    var streamModes: List<String> = emptyList(),
)
