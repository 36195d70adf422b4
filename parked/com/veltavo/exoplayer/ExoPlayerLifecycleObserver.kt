/*
 * Re-publishes Android lifecycle callbacks as PlayerEvent.Signal emissions, with one EventSubject
 * per event. Player code can then subscribe to start, stop, pause, resume and destroy without
 * being a lifecycle observer itself. Stop is the only gated event: it fires through two subjects,
 * and only while the injected LifecycleManager reports that it is enabled.
 */
package com.veltavo.exoplayer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import playerlifecycle.LifecycleManager

import events.PlayerEvent

import player.EventSubject

class ExoPlayerLifecycleObserver : LifecycleObserver {
    /**
     * Must be assigned before the first ON_STOP, because onStop reads it and an unset lateinit
     * property throws.
     */
    lateinit var lifecycleManager: LifecycleManager

    val startSubject = EventSubject<PlayerEvent>()
    val stopSubject = EventSubject<PlayerEvent>()
    val stopAuxSubject = EventSubject<PlayerEvent>()
    val destroySubject = EventSubject<PlayerEvent>()
    val pauseSubject = EventSubject<PlayerEvent>()
    val resumeSubject = EventSubject<PlayerEvent>()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Suppress("Unused")
    fun onDestroy() {
        destroySubject.subject.onNext(PlayerEvent.Signal)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Suppress("Unused")
    fun onPause() {
        pauseSubject.subject.onNext(PlayerEvent.Signal)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Suppress("unused")
    fun onResume() {
        resumeSubject.subject.onNext(PlayerEvent.Signal)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Suppress("unused")
    fun onStart() {
        startSubject.subject.onNext(PlayerEvent.Signal)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Suppress("Unused")
    fun onStop() {
        if (lifecycleManager.isEnabled) {
            stopSubject.subject.onNext(PlayerEvent.Signal)
            // The auxiliary stop subject is signalled after the main one, always in that order.
            stopAuxSubject.subject.onNext(PlayerEvent.Signal)
        }
    }
}
