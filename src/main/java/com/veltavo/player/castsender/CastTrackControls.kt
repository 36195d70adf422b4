/*
 * Keeps the latest cast text and audio track lists published by a RemotePlayerEventBus and turns
 * track-id selections into language-and-role requests on the CastInteractor. The constructor
 * subscribes to both track observables, and each event replaces the matching list. Selections look
 * ids up in those lists, so a selection made before any event arrives finds nothing. destroy ends
 * both subscriptions.
 */
package com.veltavo.player.castsender

import com.veltavo.player.cast.CastAvailableAudioTracksChangeEvent
import com.veltavo.player.cast.CastAvailableTextTracksChangeEvent
import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.cast.utils.log.CLogger
import com.veltavo.player.tracks.Track
import com.veltavo.player.tracks.TrackSelectionCallback
import com.veltavo.player.tracks.audioTrackTypeToRole
import com.veltavo.player.tracks.textTrackTypeToRole
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class CastTrackControls(
    private val castInteractor: CastInteractor,
    remotePlayerEventBus: RemotePlayerEventBus
) : TrackSelectionCallback {
    private val compositeDisposable = CompositeDisposable()

    private var textTracks: List<Track.TextTrack> = listOf()
    private var audioTracks: List<Track.AudioTrack> = listOf()

    init {
        compositeDisposable.apply {
            // The casts assume each observable emits only its matching change event type; any
            // other event would throw ClassCastException inside the subscriber.
            remotePlayerEventBus
                .castAvailableTextTracksObservable
                .subscribe {
                    textTracks =
                        (it as CastAvailableTextTracksChangeEvent).availableTextTracks
                }
                .addTo(this)
            remotePlayerEventBus
                .castAvailableAudioTracksObservable
                .subscribe { audioTracks = (it as CastAvailableAudioTracksChangeEvent).availableAudioTracks }
                .addTo(this)
        }
    }

    /**
     * After dispose the lists stop updating, and a disposed CompositeDisposable also disposes
     * anything added to it later.
     */
    fun destroy() {
        compositeDisposable.dispose()
    }

    // region implementation of TrackSelectionCallback:

    override fun selectAudioTrack(id: String) {
        // An unknown id is dropped without logging or sending any request.
        audioTracks.firstOrNull { it.id == id }?.let { foundAudioTrack ->
            val languageCode = foundAudioTrack.language
            val role = foundAudioTrack.role.audioTrackTypeToRole()
            CLogger.d("Request for selecting cast audio track languageCode=$languageCode role=$role")
            castInteractor.setAudioTrack(languageCode, role)
        }
    }

    override fun selectTextTrack(id: String?) {
        val foundTextTrack = textTracks.firstOrNull { it.id == id }
        // A null id is not rejected: it goes on with a null language code and Role.NONE. An
        // unknown non-null id returns without a request.
        if (foundTextTrack == null && id != null) {
            return
        }

        val languageCode: String? = foundTextTrack?.language
        val role =
            (foundTextTrack?.let { it.role.textTrackTypeToRole() } ?: CastTrack.Role.NONE)

        CLogger.d("Request for selecting cast text track languageCode=$languageCode role=$role")
        castInteractor.setCaptionTrack(
            languageCode,
            role
        )
    }

    // endregion
}
