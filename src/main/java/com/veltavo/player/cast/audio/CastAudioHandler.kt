/*
 * Streams the available and current audio tracks and switches the active one by language and role.
 */
package com.veltavo.player.cast.audio

import com.veltavo.player.cast.data.CastTrack
import io.reactivex.Observable

interface CastAudioHandler {

    val observeAvailableAudioTracks: Observable<List<CastTrack>>

    val observeCurrentAudioTrack: Observable<CastTrack>

    fun setAudioTrack(languageCode: String?, role: CastTrack.Role)

}
