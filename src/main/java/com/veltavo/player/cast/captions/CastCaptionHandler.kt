/*
 * Streams the available and selected caption tracks and switches the active caption track by
 * language and role.
 */
package com.veltavo.player.cast.captions

import com.veltavo.player.cast.data.CastTrack
import io.reactivex.Observable

interface CastCaptionHandler {

    val observeAvailableCaptionTracks: Observable<List<CastTrack>>

    val observeSelectedCaptionTrack: Observable<CastTrack>

    fun setCaptionTrack(languageCode: String?, role: CastTrack.Role)

}
