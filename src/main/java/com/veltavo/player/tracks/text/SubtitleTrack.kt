/*
 * Works out which forced text track matches the language of the selected audio track. Audio
 * changes arriving through the init subscription and new track lists from setTracks both update
 * the shared audioTrack and forcedTracks fields, then call updateForcedTrack. A BehaviorSubject
 * holds the last match, so currentForcedTrack and late subscribers read it.
 */
package com.veltavo.player.tracks.text

import com.veltavo.player.tracks.Track
import com.veltavo.player.tracks.TrackChange
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

internal class SubtitleTrack(selectedAudioTrackObservable: Observable<TrackChange>) {

    private val subject = BehaviorSubject.create<ForcedTextTrackChangedEvent>()
    private val disposables = CompositeDisposable()
    /**
     * Only tracks with the FORCED role; null until setTracks runs or after clear.
     */
    private var forcedTracks: List<Track.TextTrack>? = null
    private var audioTrack: Track.AudioTrack? = null

    val observable: Observable<ForcedTextTrackChangedEvent> = subject.hide()

    val currentForcedTrack: Track.TextTrack?
        get() = subject.value?.track

    fun clear() {
        // Nothing is emitted here, so currentForcedTrack keeps its last value, and audio changes
        // stop being tracked once the subscription is cleared.
        forcedTracks = null
        disposables.clear()
    }

    init {
        selectedAudioTrackObservable.subscribe {
            // A non-audio track becomes null, so no forced track can match.
            audioTrack = it.track as? Track.AudioTrack
            updateForcedTrack()
        }.addTo(disposables)
    }

    fun setTracks(tracks: List<Track.TextTrack>) {
        forcedTracks = tracks.filter { it.role == Track.CaptionRole.FORCED }
        updateForcedTrack()
    }

    // Picks the forced text track matching the selected audio track's language
    // and publishes it only when it differs from the current one.
    private fun updateForcedTrack() {
        val language = audioTrack?.language
        val forcedTrack = forcedTracks?.firstOrNull {
            // With no audio language nothing matches. For example, audio "de" with forced tracks
            // [en, de] picks de.
            language != null && it.language == language
        }
        // Before any emission the current value is null, so a null match emits nothing.
        if (currentForcedTrack != forcedTrack) {
            subject.onNext(ForcedTextTrackChangedEvent(forcedTrack))
        }
    }

    internal data class ForcedTextTrackChangedEvent(val track: Track.TextTrack?)
}
