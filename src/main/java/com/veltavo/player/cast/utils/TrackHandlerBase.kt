/*
 * Common contract for track handlers. Two BehaviorSubjects expose the available tracks and the
 * current selection, setActiveTrack requests a change, and clear detaches.
 */
package com.veltavo.player.cast.utils

import com.veltavo.player.cast.data.CastTrack

import io.reactivex.subjects.BehaviorSubject

interface TrackHandlerBase {
    val tracksPublisher: BehaviorSubject<List<CastTrack>>
    val selectedTrackPublisher: BehaviorSubject<CastTrack>
    fun setActiveTrack(languageCode: String?, role: CastTrack.Role)
    fun clear()
    fun setLastSelectedTrack(lastSelectedTrack: CastTrack)
}
