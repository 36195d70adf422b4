/*
 * Serializable video-quality choice that defaults to automatic bitrate with no fixed bitrate set.
 */
package com.veltavo.player.common.userpreferences

import kotlinx.serialization.Serializable

@Serializable
data class VideoTrackPreference(
        @Serializable val autoBitrate: Boolean = true,
        @Serializable val bitrate: BitrateType? = null
)
