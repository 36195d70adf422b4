/*
 * Bridges a stream of playback actions to the Comscore Streaming SDK. handleModuleEvent routes
 * each emitted action to SDK initialization, session lifecycle, metadata setting or a playback
 * notification on one StreamingAnalytics instance. Content metadata built at session creation is
 * cached and reused by later content and ad metadata calls, so CreatePlaybackSession must come
 * before SetMetadata for those calls to carry content. Until a session has created the analytics
 * object, every metadata call and notification does nothing because of the safe calls.
 */
package com.veltavo.adtech.comscore.adapter

import android.content.Context
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.module.PlaybackAction
import com.veltavo.adtech.common.extensions.addTo
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Convenience object for notifying Comscore of app activity
 *
 * Leverages [StreamingAnalytics] to notify of media events
 *
 * @param moduleOutputEvents Observable of supported events with objects used to build those data points accepted by
 * Comscores' Streaming SDK
 */
class ComscoreAdapter(
    private val config: ComscoreMetadata,
    private val appContext: Context,
    private val streamingAnalyticsFactory: StreamingAnalyticsFactory,
    moduleOutputEvents: Observable<PlaybackAction>
) : com.veltavo.adtech.comscore.module.ComscoreAdapter {

    /**
     * Created on the first CreatePlaybackSession and set to null on ReleaseAnalytics, after which
     * the next session builds a fresh instance from the factory.
     */
    private var streamingAnalytics: StreamingAnalytics? = null
    private val disposables = CompositeDisposable()

    /**
     * There are two independent subscriptions: one drives the SDK and the other only logs each
     * action at debug level. Both are kept in disposables.
     */
    init {
        moduleOutputEvents
            .subscribe { handleModuleEvent(it) }
            .addTo(disposables)
        moduleOutputEvents
            .subscribe { Timber.d(it.toString()) }
            .addTo(disposables)
    }

    /**
     * Set from the session's content item on CreatePlaybackSession and cleared on
     * EndPlaybackSession. SetContentMetadata and SetAdMetadata both read it, so after an end they
     * pass null.
     */
    private var contentMetadata: ContentMetadata? = null

    private fun handleModuleEvent(event: PlaybackAction) {
        when (event) {
            is PlaybackAction.StartAnalytics -> {
                // The flag lives in the companion, so it is shared by every adapter instance in
                // the process. A second adapter's StartAnalytics therefore skips initialization.
                if (!sdkInitialized) {
                    initializeComscore(config, appContext)
                    sdkInitialized = true
                }
            }
            is PlaybackAction.CreatePlaybackSession -> {
                contentMetadata = event.contentMetadata.buildContentMetadata()
                if (streamingAnalytics == null) {
                    streamingAnalytics = streamingAnalyticsFactory.build()
                }
                // A new playback session is created on every CreatePlaybackSession, even when the
                // existing analytics object is reused.
                streamingAnalytics?.createPlaybackSession()
            }
            is PlaybackAction.EndPlaybackSession -> {
                contentMetadata = null
            }
            is PlaybackAction.ReleaseAnalytics -> {
                streamingAnalytics = null
            }
            is PlaybackAction.SetMetadata -> handleAdEvent(event)
            is PlaybackAction.PlaybackNotification -> handlePlaybackEvent(event)
        }
    }

    private fun handleAdEvent(event: PlaybackAction.SetMetadata) {
        when (event) {
            is PlaybackAction.SetMetadata.SetContentMetadata -> streamingAnalytics?.setMetadata(contentMetadata)
            is PlaybackAction.SetMetadata.SetAdMetadata -> {
                streamingAnalytics?.setMetadata(
                    event.adMetadata.buildAdvertisementMetadata(
                        contentMetadata = contentMetadata
                    ))
            }
        }
    }

    private fun handlePlaybackEvent(event: PlaybackAction.PlaybackNotification) {
        when (event) {
            is PlaybackAction.PlaybackNotification.StartFromPosition -> streamingAnalytics?.startFromPosition(event.position.millis)
            is PlaybackAction.PlaybackNotification.NotifyPlay -> streamingAnalytics?.notifyPlay()
            is PlaybackAction.PlaybackNotification.PauseEvent -> streamingAnalytics?.notifyPause()
            is PlaybackAction.PlaybackNotification.NotifyBufferStart -> streamingAnalytics?.notifyBufferStart()
            is PlaybackAction.PlaybackNotification.NotifyBufferStop -> streamingAnalytics?.notifyBufferStop()
            is PlaybackAction.PlaybackNotification.NotifySeekStart -> streamingAnalytics?.notifySeekStart()
            is PlaybackAction.PlaybackNotification.NotifyEnd -> streamingAnalytics?.notifyEnd()
        }
    }

    companion object {
        // The Comscore SDK is configured only once per process
        private var sdkInitialized: Boolean = false
    }
}
