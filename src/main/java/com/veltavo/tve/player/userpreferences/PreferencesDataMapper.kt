/*
 * Converts the user's saved preferences into the player's preference data. The audio and caption
 * language lists pass through unchanged, the caption role comes from toTrackType, and the third
 * part is left null.
 */
package com.veltavo.tve.player.userpreferences

import com.veltavo.luna.data.models.UserPreferencesData
import com.veltavo.player.common.userpreferences.AudioTrackPreference
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.common.userpreferences.TextTrackPreference
import com.veltavo.tve.player.extensions.toTrackType

class PreferencesDataMapper {

    fun toPlayerPreferences(
        param: UserPreferencesData
    ) = PlayerUserPreferencesData(
        audio = AudioTrackPreference(
            languages = param.audioLanguage,
        ),
        text = TextTrackPreference(
            languages = param.captionsLanguage,
            role = param.toTrackType(),
            enabled = param.captionsEnabled ?: false
        ),
        null,
    )
}
