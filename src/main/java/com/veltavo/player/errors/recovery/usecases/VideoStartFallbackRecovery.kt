package com.veltavo.player.errors.recovery.usecases

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.errors.recovery.ErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.ErrorRecoveryResult
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.timelinemanager.TimelineManagerController
import org.koin.core.parameter.emptyParametersHolder
import org.koin.core.qualifier.TypeQualifier
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlin.LazyThreadSafetyMode

/**
 * On video start failures, attempt to reload the stream with the fallback stream info.
 */
internal class VideoStartFallbackRecovery(
    private val playerStateManager: PlayerStateManager,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    eventConsumer: PlayerEventObservables
) : ErrorRecovery {

    private var streamInfo: StreamInfo? = null
    private var lastErrorState: PlayerEvent.ErrorEvent? = null
    private var lastCause: Throwable? = null

    private var playable: Playable? = null
    private var streamReady = false
    private var fallbackActive = false

    private val disposables = CompositeDisposable()

    // Resolved lazily from the "playerSession" scope, which must exist when this use case is created.
    private val exoPlayer: ExoPlayerWrapper by run {
        val qualifier = TypeQualifier(ExoPlayerWrapper::class)
        val parameters = emptyParametersHolder()
        // The scope is looked up eagerly at construction, so creating this use case outside a live
        // "playerSession" scope throws PlayerException even if the player is never used.
        val scope = PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException()
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Only the scope lookup is eager; the instance itself is fetched on first access,
            // under a lock.
            scope.get<ExoPlayerWrapper>(ExoPlayerWrapper::class, qualifier) { parameters }
        }
    }
    private val timelineManager: TimelineManagerController by run {
        val parameters = emptyParametersHolder()
        val scope = PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException()
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            scope.get<TimelineManagerController>(TimelineManagerController::class, null) { parameters }
        }
    }

    /**
     * Registers itself with the registrar and tracks playback events for the object's lifetime;
     * the subscription is disposed only in release.
     */
    init {
        errorRecoveryUseCaseRegistrar.register(this)
        eventConsumer.playbackStateEventsObservable.subscribe {
            when (it) {
                is PlayerEvent.PlaybackInfoResolutionEndEvent -> {
                    playable = it.playable
                }
                is PlayerEvent.StreamInfoEvent -> {
                    // Any stream load, primary or fallback, marks the stream ready, which blocks
                    // further fallback attempts until initWithNewStream resets it.
                    streamReady = true
                    // Once the fallback stream loads after a fallback attempt, publish a handled error event
                    if (fallbackActive && it.streamInfo.type == StreamInfo.Type.FALLBACK) {
                        publishFallbackEvent()
                    }
                }
                else -> { /* no-op */
                }
            }
        }.addTo(disposables)
    }

    override fun evaluateRecovery(cause: Throwable, errorState: PlayerEvent.ErrorEvent): ErrorRecoveryResult {
        // Only if we've resolved a playable, have a fallback stream info, and we (1) haven't had a
        // stream load since, and (2) haven't already fallen back to the fallback stream info,
        // can we attempt to recover playback.
        val fallbackStream = playable?.getStreamInfo(StreamInfo.Type.FALLBACK)
        // Recovery needs a fallback stream, no stream loaded yet since the last reset, and no
        // fallback already attempted; this limits it to one fallback per primary load.
        val shouldAttemptRecovery = fallbackStream != null && !streamReady && !fallbackActive
        // No need to save the cause and error state if we don't intend to use them.
        if (shouldAttemptRecovery) {
            lastCause = cause
            lastErrorState = errorState
        }
        return ErrorRecoveryResult(shouldAttemptRecovery)
    }

    /**
     * Resets per-stream state; fallbackActive and the primary's cause and error survive when the new
     * stream is the fallback so the StreamInfoEvent that follows can still publish the recovery event.
     */
    override fun initWithNewStream(playForward: StreamInfo?) {
        streamReady = false
        streamInfo = playForward
        if (playForward == null || playForward.type == StreamInfo.Type.PRIMARY) {
            lastCause = null
            lastErrorState = null
            fallbackActive = false
        }
    }

    override fun retryPlayback() {
        // Mark the fallback attempt before reloading the stream.
        fallbackActive = true
        if (timelineManager.isTimelineManagerEnabled()) {
            timelineManager.refreshTimeline()
        } else {
            exoPlayer.reloadWithFallbackManifest()
        }
    }

    private fun publishFallbackEvent() {
        val errorEvent = PlayerEvent.ErrorEvent(
            errorCode = lastErrorState?.errorCode ?: 24000,
            exception = VideoStartRecoveryException("Successful video start failure recovery.", lastCause),
            shouldBeReported = true,
            isHandled = true,
            streamInfo = streamInfo,
            retryInfo = ErrorRetryInfo(retryType = ErrorRetryType.FALLBACK)
        )
        playerStateManager.onPlaybackStateChanged(errorEvent)
    }

    override fun release() {
        disposables.dispose()
        // Reset the recovery state.
        initWithNewStream()
    }
}
