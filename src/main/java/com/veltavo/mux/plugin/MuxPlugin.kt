/*
 * Routes the player's event streams to a single tracker that is rebuilt for each piece of content.
 * The init block subscribes to each observable and forwards each event to the current tracker
 * through a nullable field, so events arriving with no tracker are dropped. A ContentMetadataEvent
 * destroys the old tracker and creates a new one, and going to background only destroys it.
 * OnDestroyEvent also disposes every subscription and stops the shared Koin instance.
 */
package com.veltavo.mux.plugin

import android.content.Context
import com.veltavo.mux.config.InstanceIdProvider
import com.veltavo.mux.config.MuxConfig
import com.veltavo.mux.di.KoinHolder
import com.veltavo.mux.di.KoinOwner
import com.veltavo.mux.log.MuxLogger
import com.veltavo.mux.tracker.PlayerEventListener
import com.veltavo.mux.tracker.PlayerMuxTracker
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.NetworkLoadEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import org.koin.core.Koin

/**
 * koinInstance defaults to the Koin that KoinHolder provides for this context.
 */
public class MuxPlugin internal constructor(
    context: Context,
    config: MuxConfig,
    eventConsumer: PlayerEventObservables,
    override val koinInstance: Koin = KoinHolder.getKoin(context)
) : PlayerPlugin, KoinOwner {
    private val instanceId: String = InstanceIdProvider.generate()
    private val sdkVersion: String = "1.5.0"
    override val pluginName: String = "MuxPlugin"
    private val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()
    /**
     * This is null before the first ContentMetadataEvent and after each destroyTracker. Returning
     * to the foreground alone therefore does not resume tracking until new metadata arrives.
     */
    private var tracker: PlayerEventListener? = null
    /**
     * It is kept inside disposables, so release also cancels the size subscription, and each set
     * disposes the subscription it replaces.
     */
    private val sizeDisposable: io.reactivex.disposables.SerialDisposable = io.reactivex.disposables.SerialDisposable()

    init {
        MuxLogger.configure(config.logLevel)

        disposables.addAll(
            sizeDisposable,
            eventConsumer.playbackStateEventsObservable.subscribe { event ->
                if (event is PlaybackStateEvent.ContentMetadataEvent) {
                    // The old tracker is destroyed before the new one is built, so at most one
                    // tracker is live at a time.
                    destroyTracker()
                    val newTracker = createTracker(context, config)
                    // The size subscription is held in a serial container and replaced along with
                    // the tracker, so only the current tracker receives size changes.
                    sizeDisposable.set(
                        eventConsumer.playerVideoViewSizeChangedEventObservable.subscribe {
                            newTracker.onSurfaceSizeChanged(it.width, it.height)
                        }
                    )
                    // The tracker is assigned before the forwarding below, so the new tracker also
                    // receives the ContentMetadataEvent that created it.
                    tracker = newTracker
                }

                tracker?.onPlayerStateChanged(event)
            },
            eventConsumer.drmConfigurationChangedObservable.subscribe { event ->
                tracker?.onDrmConfigurationChanged(event)
            },
            eventConsumer.playbackProgressObservable.subscribe { event ->
                tracker?.onBitrateChange(event)
            },
            eventConsumer.lifecycleEventObservable.subscribe { event ->
                when (event) {
                    is LifecycleEvent.OnStopEvent -> tracker?.onStop()
                    is LifecycleEvent.OnDestroyEvent -> {
                        // Destroying the tracker first lets its onDestroy run before release
                        // disposes every subscription, this one included. After that no further
                        // events arrive.
                        destroyTracker()
                        release()
                    }
                    is LifecycleEvent.OnPauseEvent -> {}
                    is LifecycleEvent.OnResumeEvent -> {}
                    is LifecycleEvent.OnStartEvent -> {}
                    is LifecycleEvent.ForegroundEnteredEvent -> {}
                    is LifecycleEvent.BackgroundEnteredEvent -> destroyTracker()
                }
            },
            eventConsumer.timelineUpdateObservable.subscribe { tracker?.onTrackChange(it) },
            eventConsumer.videoRendererEventObservable.subscribe { tracker?.onRenditionChange(it) },
            eventConsumer.audioRendererEventObservable.subscribe {
                tracker?.onAdBreakEvent(it)
            },
            eventConsumer.castSessionStateEventObservable.subscribe {
                tracker?.onCastStateChanged(it)
            },
            eventConsumer.activeRangeChangeObservable.subscribe {
                tracker?.onAdEvent(it)
            },
            eventConsumer.networkRequestEventObservable.subscribe { event ->
                when (event) {
                    is NetworkLoadEvent.LoadStartedEvent -> {
                        tracker?.onSeekEvent(event)
                    }
                    is NetworkLoadEvent.LoadCompletedEvent -> {
                        tracker?.onBufferingEvent(event)
                    }
                    is NetworkLoadEvent.LoadCanceledEvent -> {
                        tracker?.onErrorEvent(event)
                    }
                    is NetworkLoadEvent.LoadErrorEvent -> {
                        tracker?.onPlayEvent(event)
                    }
                }
            },
        )
    }

    public companion object {

        /**
         * Creates a [PlayerMuxTracker] instance. A new [PlayerMuxTracker] is created for
         * every new media.
         *
         * @param context [Context]
         * @param config compound configuration for the [PlayerMuxTracker] to be created
         *
         * @return [PlayerMuxTracker] instance
         */
        public fun createTracker(context: Context, config: MuxConfig): PlayerEventListener =
            PlayerMuxTracker(context, config)
    }

    /**
     * Clearing the size subscription first keeps size changes from reaching a tracker that is
     * being destroyed. With no tracker, the call only clears that subscription.
     */
    private fun destroyTracker() {
        sizeDisposable.set(null)
        tracker?.onDestroy()
        tracker = null
    }

    /**
     * A disposed CompositeDisposable cannot take new subscriptions, so the plugin stays inert
     * after this. This is reached only from OnDestroyEvent.
     */
    private fun release() {
        disposables.dispose()
        KoinHolder.stopKoin()
    }
}
