/*
 * Bridges the player and the track-selection overlay. Player track events become LiveData that the
 * overlay observes, and the user's choices become player requests plus overlay events. The init
 * block subscribes to five player streams and keeps each subscription in one CompositeDisposable,
 * which dispose() clears. Each selection method first calls PlaybackCallbacks with this
 * presenter's id. It then looks up the chosen track's label in the latest emitted list and sends
 * that label as the TrackSelectionEvent value.
 */
package com.veltavo.player.overlay.trackselection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.overlay.trackselection.events.TrackSelectionAction
import com.veltavo.player.overlay.trackselection.events.TrackSelectionEvent
import com.veltavo.player.overlay.trackselection.model.TrackItem
import com.veltavo.player.overlay.trackselection.model.toTrackOption
import com.veltavo.player.tracks.Track
import com.veltavo.player.ui.common.events.ScreenOrientationChangeEvent
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.utils.ResourcesWrapper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class TrackSelectionPresenter(
    playerEvents: PlayerEventObservables,
    private val playerCallbacks: PlaybackCallbacks,
    private val overlayDispatcher: OverlayEventMapper,
    private val id: String,
    private val resourcesWrapper: ResourcesWrapper
) : TrackSelectionViewModel {

    /**
     * Holds every subscription made in init, so a single dispose() call stops all five streams
     * from writing to the LiveData fields.
     */
    private val disposables = CompositeDisposable()

    private val _textTracks = MutableLiveData<List<TrackItem>>()
    override val textTracks: LiveData<List<TrackItem>> = _textTracks

    private val _selectedTextTrack = MutableLiveData<TrackItem>()
    override val selectedTextTrack: LiveData<TrackItem> = _selectedTextTrack

    private val _audioTracks = MutableLiveData<List<TrackItem>>()
    override val audioTracks: LiveData<List<TrackItem>> = _audioTracks

    private val _selectedAudioTrack = MutableLiveData<TrackItem>()
    override val selectedAudioTrack: LiveData<TrackItem> = _selectedAudioTrack

    private val _selectedIndex = MutableLiveData<Int>()
    val selectedIndex: LiveData<Int> = _selectedIndex

    init {
        playerEvents.availableTextTracksObservable.subscribe {
            _textTracks.value = it.availableTextTracks.map(Track.TextTrack::toTrackOption)
        }.addTo(disposables)

        playerEvents.availableAudioTracksObservable.subscribe {
            _audioTracks.value = it.availableAudioTracks.map(Track.AudioTrack::toTrackOption)
        }.addTo(disposables)

        playerEvents.selectedAudioTrackChangeObservable.subscribe {
            // Unlike the text stream below, a null selected audio track sets the LiveData to null,
            // with no fallback item.
            _selectedAudioTrack.value = it.selectedAudioTrack?.toTrackOption()
        }.addTo(disposables)

        playerEvents.selectedTextTrackChangeObservable.subscribe {
            // A null selected text track maps to the "none" item, so the UI shows subtitles as off
            // instead of receiving null.
            _selectedTextTrack.value = it.selectedTextTrack?.toTrackOption() ?: TrackItem.createNoneItem(resourcesWrapper)
        }.addTo(disposables)

        playerEvents.uiEventObservable.subscribe {
            if (it is ScreenOrientationChangeEvent) {
                // Only ScreenOrientationChangeEvent is handled; every other UI event is ignored,
                // and the event's mode is stored as the index.
                _selectedIndex.value = it.mode
            }
        }.addTo(disposables)
    }

    fun dispose() {
        disposables.dispose()
    }

    override fun selectTextTrack(textTrackId: String) {
        // The "none" id turns subtitles off
        val trackId = textTrackId.takeIf { it != NO_TRACK }
        playerCallbacks.requestTextTrackChange(
            id,
            trackId
        )
        val value = if (trackId != null) {
            // The label comes from the last emitted text track list. If no list has arrived or the
            // id is not in it, the event value is an empty string.
            textTracks.value?.find { it.id == textTrackId }?.label.orEmpty()
        } else "OFF"
        postTrackEvent(TrackSelectionAction.SelectTextTrack, value)
    }

    override fun setTextTracksVisible(visible: Boolean) {
        playerCallbacks.requestOverlayVisibility(id, visible)
    }

    override fun resetSelection() {
        postTrackEvent(TrackSelectionAction.ResetSelection)
    }

    override fun selectAudioTrack(audioTrackId: String) {
        playerCallbacks.requestAudioTrackChange(id, audioTrackId)
        // Like the text lookup, an unknown id or a missing audio list yields an empty string as
        // the event value.
        val value = audioTracks.value?.find { it.id == audioTrackId }?.label.orEmpty()
        postTrackEvent(TrackSelectionAction.SelectAudioTrack, value)
    }

    /**
     * Tags the event with this presenter's id; resetSelection relies on the default empty value.
     */
    fun postTrackEvent(action: TrackSelectionAction, value: String = "") {
        overlayDispatcher.mapEvent(
            TrackSelectionEvent(
                id,
                action,
                value
            )
        )
    }

    companion object {
        private const val NO_TRACK = "none"
    }
}
