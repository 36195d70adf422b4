/*
 * Declares an RxJava stream of track changes, each carrying the content position in milliseconds
 * and an in-ad flag.
 */
package com.veltavo.player.exoplayer

import androidx.media3.common.Tracks
import io.reactivex.Observable

internal interface TracksChangedSource {
    data class TracksChangedEvent(
        val tracks: Tracks,
        val contentPositionMs: Long,
        val isInAd: Boolean
    )

    fun observeTracksChanged(): Observable<TracksChangedEvent>
}
