/*
 * Turns content metadata into a playable MediaItem by asking a PlaybackInfoResolver, then pushes
 * the result to subscribers and reports state events. resolveMediaItem first screens out null
 * metadata and the mobile-streaming check, then updates the VOD state and timeline manager and
 * starts resolvePlayback. The outcome is handled on the Android main thread. Successful results go
 * through handleSuccess into the mediaItems stream, while returned and thrown errors both end in
 * handleError, which maps an error code and sends an ErrorEvent. Instrumentation flows open before
 * the resolver call and are completed or failed when its result arrives.
 */
package com.veltavo.player.playbackinfo

import com.veltavo.player.PlayerStartupHelper
import com.veltavo.player.common.errors.PlayerMobileStreamingException
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.ResolverResult
import com.veltavo.player.common.playbackinfo.capabilities.Capabilities
import com.veltavo.player.common.playbackinfo.capabilities.CapabilitiesProvider
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.errors.resolverErrorMapper
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.instrumentation.InstrumentationSource
import com.veltavo.player.common.utils.ErrorType
import com.veltavo.player.timelinemanager.TimelineManagerController
import com.veltavo.player.timelinemanager.VodContentState
import com.veltavo.player.utils.connectivity.ConnectivityProvider
import com.veltavo.player.utils.connectivity.StreamingChecker
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.session.SessionInfo

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * No dependency is called at construction; each is read only during resolveMediaItem or
 * resolvePlayback.
 */
internal class PlaybackInfoController(
    private val playbackInfoResolver: PlaybackInfoResolver,
    private val capabilitiesProvider: CapabilitiesProvider,
    private val playbackSessionIdProvider: SessionInfo,
    private val streamOverMobileUseCase: StreamingChecker,
    private val playerStateManager: PlayerStateManager,
    private val connectivityProvider: ConnectivityProvider,
    private val playerConfig: PlaybackConfig,
    private val timelineManagerFeatureConfigProvider: VodContentState,
    private val timelineManagerController: TimelineManagerController
) : PlaybackInfoSource, InstrumentationSource, PlayerLifecycleObserver {

    companion object {
        /**
         * Parent flow for the whole resolution, opened in resolvePlayback and closed by
         * handleSuccess or handleError.
         */
        private const val INSTRUMENTATION_TRACE_GMA_RESOLVER = "PlaybackInfoResolution"
        /**
         * Child flow covering only the capability lookup, opened and completed inside
         * resolvePlayback before the resolver is called.
         */
        private const val INSTRUMENTATION_TRACE_DEVICE_CAPABILITIES = "ObtainDeviceCapabilities"
    }

    override val compositeDisposable = CompositeDisposable()
    /**
     * A PublishSubject delivers only items emitted after a subscriber joins, so a MediaItem
     * resolved earlier is not replayed; hide() keeps callers from pushing into it.
     */
    private val mediaItemSubject = io.reactivex.subjects.PublishSubject.create<MediaItem>()
    override val mediaItems: Observable<MediaItem> = mediaItemSubject.hide()

    /**
     * The caller owns the returned subscription, and disposing it stops result delivery. The null
     * check and the mobile check run in that order, and either one returns an empty Disposable
     * without resolving.
     */
    override fun resolveMediaItem(
        contentMetadata: ContentMetadata?,
        playerUserPreferencesData: PlayerUserPreferencesData?,
    ): Disposable =
        when {
            contentMetadata == null -> emptyDisposable()
            // When the checker returns true, an error event is sent and no resolution starts.
            streamOverMobileUseCase.isStreamingAllowed() -> reportMobileStreamingBlocked()
            else -> {
                // Content counts as VOD when its initial stream mode is not live. This must run
                // before the next line, which reads shouldUseVodRange from the same provider.
                timelineManagerFeatureConfigProvider.updateVodContent(!contentMetadata.initialStreamMode.isLiveContent)
                timelineManagerController.setMultiplatformEnabled(timelineManagerFeatureConfigProvider.shouldUseVodRange())
                // The metadata event is sent before the asynchronous resolve, so listeners see it
                // ahead of any result or error event.
                playerStateManager.onPlaybackStateChanged(PlayerEvent.ContentMetadataEvent(contentMetadata))

                // resolvePlayback runs on the calling thread, so its instrumentation and
                // capability lookup happen there. Only the subscription to the returned Single
                // moves to the IO scheduler, and outcomes arrive on the main thread.
                resolvePlayback(
                    contentMetadata,
                    playbackSessionId = playbackSessionIdProvider.sessionId,
                    playerUserPreferencesData = playerUserPreferencesData,
                )
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { dispatchResult(contentMetadata, it) },
                        ::onResolveRxObservableError,
                    )
            }
        }

    private fun emptyDisposable(): Disposable {
        return Disposables.empty()
    }

    private fun reportMobileStreamingBlocked(): Disposable {
        playerStateManager.onPlaybackStateChanged(
            PlayerEvent.ErrorEvent(
                ErrorType.ServiceError.PlayerMobileStreamingError.errorCode,
                PlayerMobileStreamingException()
            )
        )
        return Disposables.empty()
    }

    private fun dispatchResult(
        contentMetadata: ContentMetadata,
        result: ResolverResult
    ) {
        // A returned Error takes the same path as a thrown error.
        when (result) {
            is ResolverResult.Success -> handleSuccess(contentMetadata, result)
            is ResolverResult.Error -> handleError(result)
        }
    }

    /**
     * Wraps a Throwable signalled by the Single in a ResolverResult.Error, so returned and thrown
     * failures share handleError.
     */
    private fun onResolveRxObservableError(error: Throwable) =
        handleError(ResolverResult.Error(error = error))

    private fun handleSuccess(
        contentMetadata: ContentMetadata,
        result: ResolverResult.Success,
    ) {
        // Closes the resolution flow opened in resolvePlayback; this is skipped when no session
        // instrumentation is available.
        getSessionInstrumentation()?.let { event ->
            event.completeFlow(INSTRUMENTATION_TRACE_GMA_RESOLVER)
        }

        val mediaItem = MediaItem(
            metadata = contentMetadata,
            playable = result.playable,
        )

        // Subscribers receive the MediaItem before the end event reaches the state manager.
        mediaItemSubject.onNext(mediaItem)

        playerStateManager.onPlaybackStateChanged(
            PlayerEvent.PlaybackInfoResolutionEndEvent(result.playable)
        )
    }

    private fun handleError(result: ResolverResult.Error) {
        // Marks the resolution flow failed, building a placeholder Throwable when the result
        // carries none.
        getSessionInstrumentation()?.run {
            failFlow(
                INSTRUMENTATION_TRACE_GMA_RESOLVER,
                result.error ?: Throwable("$INSTRUMENTATION_TRACE_GMA_RESOLVER failed without a throwable."),
                false,
            )
        }
        val errorCode = resolverErrorMapper(result).errorCode
        PlayerStartupHelper.getInitializationData()
        reportResolutionError(errorCode, result)
    }

    private fun reportResolutionError(
        errorCode: Int,
        result: ResolverResult.Error
    ) {
        // If result.error is null, the message template prints "null" for that part and the
        // exception has no cause.
        playerStateManager.onPlaybackStateChanged(
            PlayerEvent.ErrorEvent(
                errorCode,
                PlaybackInfoException(
                    resolverError = result,
                    message = "Failed to resolve content errorCode [${result.apiErrorCode.message}] message [${result.error?.message}]",
                    cause = result.error
                ),
                httpContext = result.httpErrorContext
            )
        )
    }

    /**
     * Opens two instrumentation flows, reads device capabilities for the current transport type
     * and closes the capabilities flow. It then returns the resolver's Single without subscribing
     * to it.
     */
    private fun resolvePlayback(
        contentMetadata: ContentMetadata,
        playbackSessionId: String,
        playerUserPreferencesData: PlayerUserPreferencesData?,
    ): Single<ResolverResult> {

        // The resolution flow sits under the PlayerLoad parent and stays open until handleSuccess
        // or handleError runs.
        getSessionInstrumentation()?.startFlow(
            "DefaultMediaItemResolver",
            INSTRUMENTATION_TRACE_GMA_RESOLVER,
            "PlayerLoad"
        )

        getSessionInstrumentation()?.startFlow(
            "DefaultMediaItemResolver",
            INSTRUMENTATION_TRACE_DEVICE_CAPABILITIES,
            INSTRUMENTATION_TRACE_GMA_RESOLVER
        )

        val capabilities: Capabilities = capabilitiesProvider.capabilities
        // Media capabilities are read on each call, using the current transport type of the
        // connection.
        val deviceMediaCapabilities = capabilitiesProvider.getDeviceMediaCapabilities(connectivityProvider.getTransportType().value)

        getSessionInstrumentation()?.completeFlow(
            INSTRUMENTATION_TRACE_DEVICE_CAPABILITIES,
        )

        // Offline mode comes from the player config; the session id and preferences pass through
        // unchanged.
        return playbackInfoResolver.resolve(
            contentMetadata = contentMetadata,
            capabilities = capabilities,
            deviceMediaCapabilities = deviceMediaCapabilities,
            playbackSessionId = playbackSessionId,
            isOfflinePlayback = playerConfig.isOfflinePlayback,
            playerUserPreferencesData = playerUserPreferencesData
        )
    }
}
