/*
 * Carries per-user inputs for starting playback: nullable preferences and video, a
 * cellular-streaming flag and the user id.
 */
package com.veltavo.tve.player.model

import com.veltavo.luna.data.models.Video
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData

data class PlayerInitialisationData(
        val playerUserPreferenceData: PlayerUserPreferencesData?,
        val video: Video?,
        val streamOverCellular: Boolean,
        val userId: String
)
