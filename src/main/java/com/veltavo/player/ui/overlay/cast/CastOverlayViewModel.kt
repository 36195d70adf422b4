/*
 * Turns cast remote player events into a status string, overlay visibility requests and
 * CastOverlayEvents sent through the event mapper. The init block subscribes once, the
 * subscription is held in a composite disposable, and dispose must be called to end it.
 */
package com.veltavo.player.ui.overlay.cast

import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.CastRemotePlayerEvent2
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.overlay.cast.events.CastOverlayAction
import com.veltavo.player.ui.overlay.cast.events.CastOverlayEvent
import io.reactivex.disposables.CompositeDisposable

/**
 * The viewModel for [CastOverlay]s.  This observes the Cast remote player events, keeps the
 * cast status up to date, toggles the overlay visibility and dispatches connect/disconnect actions.
 */
class CastOverlayViewModel(
        private val id: String,
        playerEvents: PlayerEventObservables,
        playerCallbacks: PlaybackCallbacks,
        private val overlayDispatcher: OverlayEventMapper
) : CastOverlayViewModelApi {
    private val disposables = CompositeDisposable()

    private val onDismiss: () -> Unit = {}

    companion object;

    override val castStatus: MutableLiveData<String> = MutableLiveData()

    init {
        // Setting LiveData.value requires the main thread, so these events must arrive on it. A
        // device change sets the status, shows the overlay and sends CONNECTED; a session start
        // does the same without sending an action.
        disposables.add(playerEvents.castRemotePlayerEventObservable.subscribe { castPlayerEvent ->
            when (castPlayerEvent) {
                is CastRemotePlayerEvent2.CastDeviceChangedEvent -> {
                    castStatus.value = castPlayerEvent.deviceName
                    playerCallbacks.requestOverlayVisibility(id, true)
                    sendAction(CastOverlayAction.CONNECTED, castPlayerEvent.deviceName)
                }
                is CastRemotePlayerEvent2.CastSessionStartedEvent -> {
                    castStatus.value = castPlayerEvent.deviceName
                    playerCallbacks.requestOverlayVisibility(id, true)
                }
                is CastRemotePlayerEvent2.CastPositionEvent -> {
                    // Reads the status before it is cleared below, so the DISCONNECTED action
                    // carries the last device name, or an empty string if none was ever set.
                    val deviceName = castStatus.value ?: ""
                    sendAction(CastOverlayAction.DISCONNECTED, deviceName)
                    playerCallbacks.requestOverlayVisibility(id, false)
                    castStatus.value = ""
                }
                else -> {
                    onDismiss
                }
            }
        })
    }

    private fun sendAction(action: CastOverlayAction, value: String) {
        overlayDispatcher.mapEvent(CastOverlayEvent(id, action, value))
    }

    /**
     * Disposes all disposables contained within this viewModel.
     */
    fun dispose() {
        // After disposal no further events update the status or request visibility.
        disposables.dispose()
    }
}
