/*
 * Tracks the live player lifecycle observers. Each added observer is subscribed to the shared
 * lifecycle event stream. Observers passed at construction wait until attachPendingObservers is
 * called, and removing the last observer stops the Koin container.
 */
package com.veltavo.player.utils.lifecycle

import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.PlayerEventObservables

class LifecycleObserversManager(
    initialObservers: List<PlayerLifecycleObserver>?,
    private val eventConsumer: PlayerEventObservables
) {

    private val activeObservers: MutableList<PlayerLifecycleObserver> = mutableListOf()
    /**
     * Set to null by the first attachPendingObservers call, so later calls add nothing.
     */
    private var pendingObservers = initialObservers

    fun addObserver(playerLifecycleObserver: PlayerLifecycleObserver) {
        activeObservers.add(playerLifecycleObserver)
        playerLifecycleObserver.observeLifecycleEvent(eventConsumer.lifecycleEventObservable, this)
    }

    fun attachPendingObservers() {
        pendingObservers?.forEach { addObserver(it) }
        pendingObservers = null
    }

    fun removeObserver(playerLifecycleObserver: PlayerLifecycleObserver) {
        activeObservers.remove(playerLifecycleObserver)
        if (activeObservers.isEmpty()) {
            // Emptying the list shuts down dependency injection, for example when the last
            // observer handles its destroy event.
            PlayerKoin.stopKoin()
        }
    }
}
