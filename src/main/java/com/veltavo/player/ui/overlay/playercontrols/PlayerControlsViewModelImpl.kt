/*
 * Drives the controls overlay from player state: load, pause and completion show it, playback
 * starts an AutoHideTimer, and a ready event cancels the countdown. UI events update the focused
 * overlay and orientation, and the view talks back through onAttachedToWindow, cancelAutoHide and
 * release. All subscriptions open in init and run on the main thread, so release is needed to stop
 * them.
 */
package com.veltavo.player.ui.overlay.playercontrols

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.events.OverlayFocusChangeEvent
import com.veltavo.player.ui.common.events.ScreenOrientationChangeEvent
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.overlay.playercontrols.utils.AutoHideTimer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * View model of the controls container: shows the controls overlay when content loads, pauses or
 * ends, hides it [autoHideDelayMs] after playback runs, and tells the view about focus, playing
 * state and orientation changes.
 */
internal class PlayerControlsViewModelImpl(
    private val id: String,
    playerEvents: PlayerEventObservables,
    private val playerCallbacks: PlaybackCallbacks,
    autoHideDelayMs: Long
) : ControlsContainerActions, ControlsContainerDataBindings {

    private val disposables = CompositeDisposable()
    private val autoHideTimer = AutoHideTimer(autoHideDelayMs).apply {
        // Hides only if playback is still running when the timer fires; otherwise the overlay
        // stays.
        setCallback { if (playingStateLiveData.value == true) playerCallbacks.requestOverlayVisibility(id, false) }
    }
    private val hideEventsLiveData = MutableLiveData<Unit>()
    private val focusedOverlayIdLiveData = MutableLiveData<String?>()
    /**
     * Starts false, so attaching the view before any playing event starts no countdown.
     */
    private val playingStateLiveData = MutableLiveData(false)

    /**
     * The screen orientation last requested; set only on a change, so observers are not called on
     * subscription.
     */
    val orientationMode: LiveData<Int> = MutableLiveData()

    override val hideEvents: LiveData<Unit> get() = hideEventsLiveData
    override val focusedOverlayId: LiveData<String?> get() = focusedOverlayIdLiveData
    override val playingState: LiveData<Boolean> get() = playingStateLiveData

    init {
        playerEvents.playbackStateEventsObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onPlayerEvent)
            .addTo(disposables)
        playerEvents.uiEventObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                when (event) {
                    is OverlayFocusChangeEvent -> focusedOverlayIdLiveData.value = event.newFocusedOverlayId
                    is ScreenOrientationChangeEvent ->
                        (orientationMode as MutableLiveData<Int>).value = event.mode
                    else -> Unit
                }
            }
            .addTo(disposables)
    }

    private fun onPlayerEvent(event: PlayerEvent) {
        when (event) {
            is PlayerEvent.MediaLoadedEvent, is PlayerEvent.PlayerCompletedEvent -> {
                playingStateLiveData.value = false
                show()
            }
            is PlayerEvent.PlayerPausedEvent -> {
                playingStateLiveData.value = false
                show()
            }
            is PlayerEvent.PlayerStoppedEvent -> {
                playingStateLiveData.value = true
                // With autoHideDelayMs 3000 a hide is requested 3 s after play unless a pause,
                // load, completion, ready or cancelAutoHide comes first.
                autoHideTimer.start()
            }
            is PlayerEvent.PlayerReadyEvent -> {
                // Ready clears the playing flag and stops the countdown without showing the
                // controls.
                playingStateLiveData.value = false
                autoHideTimer.cancelTimer()
            }
            else -> Unit
        }
    }

    private fun show() {
        // Cancelled first so a pending hide cannot undo this show.
        autoHideTimer.cancelTimer()
        playerCallbacks.requestOverlayVisibility(id, true)
    }

    /**
     * Asks the view to move the focus back to the controls.
     */
    fun emitHideEvent() {
        // LiveData notifies observers on every set, so repeating Unit still triggers the view each
        // time.
        hideEventsLiveData.value = Unit
    }

    override fun onAttachedToWindow() {
        // Restarts the countdown when the view attaches during playback.
        if (playingStateLiveData.value == true) autoHideTimer.start()
    }

    override fun cancelAutoHide() {
        autoHideTimer.cancelTimer()
    }

    override fun release() {
        // Stops the countdown and then every subscription opened in init.
        autoHideTimer.cancelTimer()
        disposables.clear()
    }
}
