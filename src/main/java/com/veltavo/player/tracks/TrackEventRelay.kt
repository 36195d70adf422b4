/*
 * Publishes the text and audio track managers' track lists and selections to the player event
 * listener as change events, and passes user selections back to those managers. On construction it
 * registers itself as a lifecycle observer, turns off the managers' selection switch and
 * initializes both managers, all before subscribing to their four streams. Each subscription is
 * kept in compositeDisposable so that all four can be released together. Forced caption tracks are
 * hidden from listeners, both in the available list and in the selected track.
 */
package com.veltavo.player.tracks

import com.veltavo.player.common.events.AvailableAudioTracksChangeEvent
import com.veltavo.player.common.events.AvailableTextTracksChangeEvent
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.events.SelectedTextTrackChangeEvent
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.tracks.image.ImageTrackManager
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class TrackEventRelay(
    private val eventPublisher: PlayerEventListener,
    private val textTrackManager: InternalTrackManager,
    private val audioTrackManager: InternalTrackManager,
    private val imageTrackManager: ImageTrackManager,
    lifecycleObserversManager: LifecycleObserversManager
) : TrackSelectionCallback, PlayerLifecycleObserver {

    /**
     * Holds all four subscriptions made in init.
     */
    override val compositeDisposable = CompositeDisposable()

    init {
        lifecycleObserversManager.addObserver(this)
        // The stream track managers keep no such switch: they still choose by the user's
        // preferences when tracks arrive, and selectAudioTrack / selectTextTrack switch after that.
        textTrackManager.setSelectionEnabled(false)
        audioTrackManager.setSelectionEnabled(false)
        // Both managers follow the session's tracks from here on (ExoPlayer's, or the receiver's
        // while casting); track labels are made from the languages, not from HLS manifest names.
        textTrackManager.initialize(useHlsManifestLabels = false)
        audioTrackManager.initialize(useHlsManifestLabels = false)

        audioTrackManager.tracks()
            .subscribe {
                // The cast is unchecked, so the audio manager's list is expected to hold only
                // audio tracks.
                it.also { tracks ->
                    @Suppress("UNCHECKED_CAST")
                    eventPublisher.onEvent(AvailableAudioTracksChangeEvent(tracks as List<Track.AudioTrack>))
                }
            }
            .addTo(compositeDisposable)

        audioTrackManager.trackSelectionChanges()
            .subscribe {
                // The safe cast turns any selection that is not an audio track, such as no track,
                // into a null selected audio track.
                eventPublisher.onEvent(SelectedAudioTrackChangeEvent(it.track as? Track.AudioTrack))
            }
            .addTo(compositeDisposable)

        textTrackManager.trackSelectionChanges()
            .subscribe { selectedTrack ->
                eventPublisher.onEvent(SelectedTextTrackChangeEvent((selectedTrack.track as? Track.TextTrack)
                    ?.takeIf { it.role != Track.CaptionRole.FORCED })
                )
            }
            .addTo(compositeDisposable)

        textTrackManager.tracks()
            .subscribe {
                // Forced tracks are dropped from the list as well, matching the selection event,
                // so listeners never see a forced track they could pick.
                @Suppress("UNCHECKED_CAST")
                eventPublisher.onEvent(AvailableTextTracksChangeEvent((it as List<Track.TextTrack>).filter { track ->
                    track.role != Track.CaptionRole.FORCED
                }))
            }
            .addTo(compositeDisposable)
    }

    override fun selectAudioTrack(id: String) {
        // isUserSelection marks this as the user's choice rather than one made by the manager from
        // preferences.
        audioTrackManager.selectTrack(id = id, isUserSelection = true)
    }

    override fun selectTextTrack(id: String?) {
        // A null id is passed on to the manager unchanged.
        textTrackManager.selectTrack(id = id, isUserSelection = true)
    }
}
