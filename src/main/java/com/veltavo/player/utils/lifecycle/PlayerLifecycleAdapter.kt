/*
 * Bridges an Android LifecycleOwner to the player's lifecycle events: each annotated callback logs
 * and publishes a matching LifecycleEvent with a fresh snapshot of the lifecycle settings. attach
 * must run first, and handleDestroy publishes destroy and unregisters. When a notifier is
 * supplied, start and stop no longer emit foreground and background events.
 */
package com.veltavo.player.utils.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.LifecycleEventParam
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.utils.log.PlayerLogger

internal class PlayerLifecycleAdapter(
        private val lifecycleOwner: LifecycleOwner,
        private val lifecycleConfig: LifecycleObserver,
        private val lifecycleObserversManager: LifecycleObserversManager,
        private val publisher: PlayerEventListener,
        private val playerLifecycleNotifier: PlayerLifecycleNotifier?
) : androidx.lifecycle.LifecycleObserver, PlayerLifecycleNotifier.Listener {

    fun addObserver(playerLifecycleObserver: PlayerLifecycleObserver) {
        lifecycleObserversManager.addObserver(playerLifecycleObserver)
    }

    /**
     * Reads the config on every call, so each event carries the flags as they stand at that
     * moment.
     */
    fun getLifecycleState(): LifecycleEventParam {
        val releaseWithPause = lifecycleConfig.releaseWithPause
        val resumeWithPlay = lifecycleConfig.resumeWithPlay
        val resolveWithPayload = lifecycleConfig.resolveWithPayload
        return LifecycleEventParam(releaseWithPause, resumeWithPlay, resolveWithPayload)
    }

    /**
     * Registers with the notifier and the owner, then adds the given player ahead of any observers
     * passed to the manager at construction.
     */
    fun attach(player: PlayerLifecycleObserver) {
        playerLifecycleNotifier?.setListener(listener = this)
        lifecycleOwner.lifecycle.addObserver(this)
        addObserver(player)
        lifecycleObserversManager.attachPendingObservers()
    }

    /**
     * Not driven by the lifecycle owner, so the caller decides when destroy is published. The
     * event goes out before the adapter unregisters.
     */
    fun handleDestroy() {
        PlayerLogger.debug("ON_DESTROY")

        publisher.onEvent(LifecycleEvent.OnDestroyEvent(getLifecycleState()))
        lifecycleOwner.lifecycle.removeObserver(this)
        playerLifecycleNotifier?.setListener(listener = null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        PlayerLogger.debug("ON_PAUSE")

        publisher.onEvent(LifecycleEvent.OnPauseEvent(getLifecycleState()))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        PlayerLogger.debug("ON_RESUME")

        // With release-on-pause configured, the config is marked as resumed after release before
        // the resume event is published.
        if (lifecycleConfig.releaseWithPause) {
            lifecycleConfig.setResumedAfterRelease(true)
        }
        publisher.onEvent(LifecycleEvent.OnResumeEvent(getLifecycleState()))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        PlayerLogger.debug("ON_START")

        // Without a notifier, foreground/background follow the lifecycle owner.
        if (playerLifecycleNotifier == null) {
            // Sent ahead of the start event, so listeners see foreground before start. onStop
            // likewise sends background before stop.
            publisher.onEvent(LifecycleEvent.ForegroundEnteredEvent(getLifecycleState()))
        }
        publisher.onEvent(LifecycleEvent.OnStartEvent(getLifecycleState()))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        PlayerLogger.debug("ON_STOP")

        if (playerLifecycleNotifier == null) {
            publisher.onEvent(LifecycleEvent.BackgroundEnteredEvent(getLifecycleState()))
        }
        publisher.onEvent(LifecycleEvent.OnStopEvent(getLifecycleState()))
    }
}
