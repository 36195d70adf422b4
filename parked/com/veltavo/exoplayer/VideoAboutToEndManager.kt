/*
 * Watches the playback position to detect when a video is about to end, while the owning lifecycle
 * is started. On ON_START it wires three subscriptions from PlayerEventsCoordinator to consumers
 * that receive this manager. These carry video events, raw positions, and positions buffered by
 * the coordinator's trigger, which BufferFlatMapper flattens and PositionFilters.isAboutToEnd
 * filters before they reach DurationConsumer. ON_STOP drops all of them, and ON_DESTROY
 * unregisters from the stored Lifecycle.
 */
package com.veltavo.exoplayer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import events.PlayerEventsCoordinator

import playback.PlaybackEventConsumer

import timeconversion.PlayerTimeConversionUtil

import player.ValueSubject

import io.reactivex.disposables.CompositeDisposable

import filters.PositionFilters

import position.PlaybackPositionObserver

import consumers.PositionConsumer
import consumers.DurationConsumer

import mappers.BufferFlatMapper

class VideoAboutToEndManager(
    private val playerEventsCoordinator: PlayerEventsCoordinator,
    private val playerTimeConversionUtil: PlayerTimeConversionUtil,
    private val playbackPositionObserver: PlaybackPositionObserver
) : LifecycleObserver {
    private val durationSubject = ValueSubject<Boolean>()
    val durationObservable = durationSubject.observable

    private val positionDisposables = CompositeDisposable()
    private val subscriptions = CompositeDisposable()

    /**
     * Set by the registering code; onDestroy uses it to remove this observer.
     */
    var lifecycleObserver: Lifecycle? = null
    var lastPosition = 0L

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Clearing first means a repeated ON_START never leaves duplicate subscriptions; clear,
        // unlike dispose, keeps the composites reusable.
        subscriptions.clear()
        positionDisposables.clear()
        subscriptions.addAll(
            playerEventsCoordinator.events.videoEvents
                .subscribe(PlaybackEventConsumer(this)),

            playerEventsCoordinator.positionObservable()
                .subscribe(PositionConsumer(this)),

            playerEventsCoordinator.positionObservable()
                .buffer(playerEventsCoordinator.bufferTrigger())
                .flatMap(BufferFlatMapper(this))
                .filter(PositionFilters.isAboutToEnd)
                .subscribe(DurationConsumer(this))
        )
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        subscriptions.clear()
        positionDisposables.clear()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycleObserver?.removeObserver(this)
        lifecycleObserver = null
    }
}
