/*
 * Keeps state in two BehaviorSubjects, one for the track list and one for the latest selection
 * change. Implementations push into them, and consumers read them through tracks and
 * trackSelectionChanges.
 */
package com.veltavo.player.tracks

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * A per-type (audio or text) track manager inside the player: the available tracks and the
 * selected track of its type, from ExoPlayer locally or from the receiver while casting.
 */
interface InternalTrackManager {

    /** Where the tracks come from and where a selection goes. */
    enum class Mode {
        LOCAL,
        CAST
    }

    val tracksSubject: BehaviorSubject<List<Track>>

    val selectedTrackSubject: BehaviorSubject<TrackChange>

    fun initialize(useHlsManifestLabels: Boolean)

    /**
     * A switch for managers that let the choice be turned off. The stream track managers
     * (BaseTrackManager) have none: each new track list is matched against the user's
     * preferences, and the user's own choice comes through [selectTrack].
     */
    fun setSelectionEnabled(enabled: Boolean) {}

    /**
     * hide gives an Observable that cannot be cast back to the subject, so consumers cannot push
     * values. Each new subscriber still gets the latest list replayed.
     */
    fun tracks(): Observable<List<Track>> = tracksSubject.hide()

    fun trackSelectionChanges(): Observable<TrackChange> = selectedTrackSubject.hide()

    /** Selects the track with [id]; a null id (text only) selects no track. */
    fun selectTrack(id: String?, isUserSelection: Boolean)
}
