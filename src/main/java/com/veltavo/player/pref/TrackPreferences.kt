/*
 * Extends the user preference contract with the steps the player needs to load defaults, record
 * tracks reported by the stream and switch how preferences are resolved.
 */
package com.veltavo.player.pref

import com.veltavo.player.common.userpreferences.PlayerUserPreferences
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.tracks.Track
import io.reactivex.Single

internal interface TrackPreferences : PlayerUserPreferences {

    fun buildPreferencesData(): PlayerUserPreferencesData

    fun loadDefaultPreferences(): Single<PlayerUserPreferencesData>

    fun setStreamTrack(track: Track?, trackType: Track.TrackType)

    fun setTracksAvailable(available: Boolean)
}
