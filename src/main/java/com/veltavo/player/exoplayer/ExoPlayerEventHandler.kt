/*
 * Turns ExoPlayer analytics and player callbacks into the program's own events on the EventBus and
 * into state changes on PlayerStateManager. The handler registers itself with the analytics
 * registry when it is built. startStreamLoad must run for each stream before that stream's first
 * frame, player error or timeline change, because those paths read currentStreamInfo. Network load
 * failures collect in pendingErrors until a load completes or resetErrors runs, so that
 * onPlayerError can tag a player error with the data type of the failed request. The
 * MediaEngineLoad instrumentation flow opened by startStreamLoad is completed on the first
 * rendered frame, or failed by an error that arrives before it.
 */
package com.veltavo.player.exoplayer

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import com.veltavo.player.PlayerStartupHelper
import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.common.core.AudioCodec
import com.veltavo.player.common.core.VideoCodecType
import com.veltavo.player.common.events.AudioRendererEvent
import com.veltavo.player.common.events.ContentDurationUpdatedEvent
import com.veltavo.player.common.events.NetworkLoadEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventType
import com.veltavo.player.common.events.VideoChangeEvent
import com.veltavo.player.common.models.DynamicRangeType
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.common.models.ExpirationReason
import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import com.veltavo.player.common.utils.ErrorReporter
import com.veltavo.player.common.utils.ErrorType.DrmError
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.errors.createErrorEvent
import com.veltavo.player.errors.recovery.ErrorRecoveryEvaluator
import com.veltavo.player.errors.recovery.hasCause
import com.veltavo.player.errors.warnings.PlayerWarning
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.mappers.FormatCodecMapper
import com.veltavo.player.exoplayer.mappers.PlaybackStateMapper
import com.veltavo.player.instrumentation.InstrumentationSource
import com.veltavo.player.legacy.adtech.AdTechManager
import com.veltavo.player.timeline.AdBreakLocator
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import kotlin.math.roundToInt

/**
 * One instance serves as both AnalyticsListener and Player.Listener, so every callback below
 * writes to the same pendingErrors, firstFrameRendered and currentStreamInfo state.
 */
internal class ExoPlayerEventHandler(
    private val errorRecoveryHandler: ErrorRecoveryEvaluator,
    private val eventBus: EventBus,
    private val playerStateManager: PlayerStateManager,
    private val timelineUpdateEventGenerator: AdTechManager,
    private val playerTimeConversionUtil: CastAwarePositionConverter,
    private val playerTimelineAdUtil: AdBreakLocator,
    exoPlayerAnalyticsListenerRegistry: AnalyticsListenerRegistry
) : AnalyticsListener, Player.Listener, TracksChangedSource, InstrumentationSource,
    PlayerLifecycleObserver {
    /**
     * The subject replays the latest TracksChangedEvent to each new subscriber, so a late observer
     * still gets the current tracks. Before the first tracks change it emits nothing.
     */
    private val tracksSubject: BehaviorSubject<TracksChangedSource.TracksChangedEvent> =
        BehaviorSubject.create()
    override fun observeTracksChanged(): Observable<TracksChangedSource.TracksChangedEvent> =
        tracksSubject
    private val logTag = ExoPlayerEventHandler::class.java.simpleName
    /**
     * Holds the load errors seen since the last completed load or resetErrors call. Any completed
     * load clears the whole list, so a success on one request also drops earlier failures from
     * other requests.
     */
    private var pendingErrors: MutableList<NetworkLoadEvent.LoadErrorEvent> = mutableListOf()
    override val compositeDisposable = CompositeDisposable()
    /**
     * Stays null until setPlaybackDurationProvider is called. Until then onTimelineChanged treats
     * the duration as 0, DVR as off and the window start as null.
     */
    private var playbackDurationProvider: PlaybackTimeSource? = null
    /**
     * Cleared by startStreamLoad, so each stream gets at most one StreamInfoEvent and one
     * completeFlow. It also tells handlePlaybackError whether the load flow is still open.
     */
    private var firstFrameRendered = false
    /**
     * Set only by startStreamLoad. Reading it earlier, from onRenderedFirstFrame, onPlayerError or
     * onTimelineChanged, throws UninitializedPropertyAccessException.
     */
    private lateinit var currentStreamInfo: StreamInfo

    init {
        // Kotlin initialises in declaration order, so the fields above already exist when the
        // registry gets this reference. currentStreamInfo is not yet set at this point.
        exoPlayerAnalyticsListenerRegistry.addListener(this)
    }

    override fun onDroppedVideoFrames(eventTime: EventTime, count: Int, elapsedMs: Long) {
        PlayerLogger.debug("onDroppedFrames $count $elapsedMs")
    }

    override fun onLoadStarted(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        val format = mediaLoadData.trackFormat

        // Host and path are taken separately from the URI, so the query string is not reported. A
        // load with no track format reports a 0x0 size.
        eventBus.publish(
            NetworkLoadEvent.LoadStartedEvent(
                loadTaskId = loadEventInfo.loadTaskId,
                dataType = toNetworkDataType(mediaLoadData.dataType),
                trackType = toNetworkTrackType(mediaLoadData.trackType),
                hostName = loadEventInfo.uri.host,
                requestUrl = loadEventInfo.uri.path,
                videoWidth = format?.width ?: 0,
                videoHeight = format?.height ?: 0,
                mediaStartTimeMs = mediaLoadData.mediaStartTimeMs,
                mediaEndTimeMs = mediaLoadData.mediaEndTimeMs
            )
        )
    }

    override fun onLoadCompleted(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        // Clears all pending errors, not only those for this load task.
        pendingErrors.clear()
        eventBus.publish(
            NetworkLoadEvent.LoadCompletedEvent(
                loadTaskId = loadEventInfo.loadTaskId,
                bytesLoaded = loadEventInfo.bytesLoaded,
                bitrate = mediaLoadData.trackFormat?.bitrate,
                responseHeaders = loadEventInfo.responseHeaders
            )
        )
    }

    override fun onLoadError(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        // The same event object is stored and published. findDataTypeForError later compares its
        // IOException with the player error's cause using ==, which for exceptions means the same
        // instance.
        val event = NetworkLoadEvent.LoadErrorEvent(
            loadTaskId = loadEventInfo.loadTaskId,
            dataType = toNetworkDataType(mediaLoadData.dataType),
            trackType = toNetworkTrackType(mediaLoadData.trackType),
            hostName = loadEventInfo.uri.host,
            responseHeaders = loadEventInfo.responseHeaders,
            error = error
        )
        pendingErrors.add(event)
        eventBus.publish(event)
    }

    override fun onLoadCanceled(
        eventTime: EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        eventBus.publish(
            NetworkLoadEvent.LoadCanceledEvent(
                loadTaskId = loadEventInfo.loadTaskId,
                dataType = toNetworkDataType(mediaLoadData.dataType),
                trackType = toNetworkTrackType(mediaLoadData.trackType),
                hostName = loadEventInfo.uri.host,
                responseHeaders = loadEventInfo.responseHeaders
            )
        )
    }

    override fun onDownstreamFormatChanged(
        eventTime: EventTime,
        mediaLoadData: MediaLoadData
    ) {
        // Only default and video track changes are logged. Other track types, such as audio or
        // text, are ignored.
        when (mediaLoadData.trackType) {
            // Log default and video track format changes
            C.TRACK_TYPE_DEFAULT, C.TRACK_TYPE_VIDEO -> {
                mediaLoadData.trackFormat?.let { format ->
                    PlayerLogger.debug("onDownstreamFormatChanged $format")
                }
            }
        }
    }

    override fun onAudioInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // The bitrate is published on every audio format change, including Format.NO_VALUE when
        // the format does not state one.
        eventBus.publish(
            AudioRendererEvent.AudioBitrateChangeEvent(
                format.bitrate
            )
        )
        // Codec events are sent only when the format carries a codecs string. If the string does
        // not map to a known codec, a handled ErrorEvent with code 0 and INTERNAL_RETRY follows;
        // it carries the raw codec and MIME type for diagnosis.
        format.codecs?.let { codecsRawString ->
            val audioCodec = FormatCodecMapper.getAudioCodec(format)
            eventBus.publish(
                AudioRendererEvent.AudioCodecChangeEvent(
                    audioCodec = codecsRawString,
                    mappedAudioCodec = audioCodec
                )
            )

            if (audioCodec == AudioCodec.UNKNOWN) {
                eventBus.publish(
                    PlayerEvent.ErrorEvent(
                        errorCode = 0,
                        exception = PlayerWarning(
                            "Mapping unknown audio codec, " +
                                    "Received codec:${format.codecs}, " +
                                    "sampleMimeType:${format.sampleMimeType}"
                        ),
                        isHandled = true,
                        retryInfo = ErrorRetryInfo(retryType = ErrorRetryType.INTERNAL_RETRY)
                    )
                )
            }
        }
    }

    override fun onVideoInputFormatChanged(
        eventTime: EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // Frame rate and bitrate are published on every video format change, before the codec
        // check, and may be Format.NO_VALUE.
        eventBus.publish(VideoChangeEvent.VideoFrameRateChangeEvent(format.frameRate))
        eventBus.publish(VideoChangeEvent.VideoBitrateChangeEvent(format.bitrate))
        format.codecs?.let { codecsRawString ->
            val videoCodec = FormatCodecMapper.getVideoCodec(format)
            eventBus.publish(
                VideoChangeEvent.VideoCodecChangeEvent(
                    videoCodec = codecsRawString,
                    mappedVideoCodec = videoCodec
                )
            )

            if (videoCodec == VideoCodecType.UNKNOWN) {
                eventBus.publish(
                    PlayerEvent.ErrorEvent(
                        errorCode = 0,
                        exception = PlayerWarning(
                            "Mapping unknown video codec, " +
                                    "Received codec:${format.codecs}, " +
                                    "sampleMimeType:${format.sampleMimeType}"
                        ),
                        isHandled = true,
                        retryInfo = ErrorRetryInfo(retryType = ErrorRetryType.INTERNAL_RETRY)
                    )
                )
            }
        }

        // Dynamic range is resolved even when the codecs string is null. A format with no extended
        // metadata falls back to a default ExtendedFormatMetadata.
        val formatMetadata = format.findExtendedFormatMetadata() ?: ExtendedFormatMetadata()
        val dynamicRangeType = resolveDynamicRangeType(format, formatMetadata)
        eventBus.publish(VideoChangeEvent.VideoDynamicRangeChangeEvent(dynamicRangeType))
    }

    /**
     * Example: a 1440x1080 frame with pixel ratio 1.3333 is reported as 1920x1080, because 1919.95
     * rounds to 1920. The height is never scaled.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // The reported width is scaled by the pixel aspect ratio
        eventBus.publish(
            VideoChangeEvent.VideoSizeChangeEvent(
                (videoSize.width * videoSize.pixelWidthHeightRatio).roundToInt(),
                videoSize.height,
                videoSize.pixelWidthHeightRatio
            )
        )
    }

    override fun onRenderedFirstFrame(eventTime: EventTime, output: Any, renderTimeMs: Long) {
        // Later frames of the same stream do nothing until startStreamLoad clears the flag again.
        if (!firstFrameRendered) {
            getSessionInstrumentation()?.let { instrumentation ->
                instrumentation.completeFlow("MediaEngineLoad")
            }
            eventBus.publish(PlayerEvent.StreamInfoEvent(currentStreamInfo))
            firstFrameRendered = true
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        PlayerLogger.debugWithTag(logTag, "onPlayerError $error")
        // The data type is that of the first pending load error whose IOException is this error's
        // cause. It is null when no such load error is pending.
        val event = createErrorEvent(
            exception = error,
            dataType = findDataTypeForError(error)
        )

        // An expired license or session caused by an entitlement expiry invalidates the
        // playback session instead of going through error recovery
        if (event.errorCode in listOf(
                DrmError.Error2002.errorCode,
                DrmError.RenewalCanceled.errorCode
            ) &&
            currentStreamInfo.drm?.expirationReason == ExpirationReason.ENTITLEMENT
        ) {
            // In the entitlement branch the error is not reported, not passed to recovery and not
            // sent to playerStateManager. Only the ENTITLEMENTS_EXPIRED reason event goes out.
            eventBus.publish(
                event = PlayerEvent.ReasonEvent(PlayerEventType.ENTITLEMENTS_EXPIRED)
            )
            PlayerLogger.infoWithTag(
                tag = logTag,
                message = "Player drm error with error code ${event.errorCode} " +
                        "and playback session invalidated."
            )
        } else {
            // Otherwise the error is reported and handed over to error recovery
            PlayerStartupHelper.getInitializationData()
            ErrorReporter.report(event.errorCode)

            // Every other error goes through handlePlaybackError, which adds currentStreamInfo and
            // may replace the event with the evaluator's version.
            handlePlaybackError(event)
        }
    }

    /* Player.Listener callbacks */

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        PlayerLogger.debug("onPlayerStateChanged $playWhenReady $playbackState")
        // Idle states are dropped. Every other state is mapped together with playWhenReady, so the
        // same ExoPlayer state can become different events depending on whether playback is
        // requested.
        if (playbackState != Player.STATE_IDLE) {
            val state =
                PlaybackStateMapper(
                    exoPlayerState = playbackState,
                    playWhenReady = playWhenReady
                ).toEvent()

            playerStateManager.onPlaybackStateChanged(state)
        }
    }

    override fun onEvents(player: Player, events: Player.Events) {
        super<Player.Listener>.onEvents(player, events)
        if (events.contains(Player.EVENT_TRACKS_CHANGED)
        ) {
            // currentPosition is in player time. It is converted to content time for the event,
            // while the ad-break check uses the raw player position.
            val executionTime = player.currentPosition
            val contentTime = playerTimeConversionUtil.toContentTime(executionTime)
            tracksSubject.onNext(
                TracksChangedSource.TracksChangedEvent(
                    tracks = player.currentTracks,
                    contentPositionMs = contentTime,
                    isInAd = playerTimelineAdUtil.isInAdBreak(executionTime)
                )
            )
        }
    }

    /**
     * Notifies [playerStateManager] that a seek to [intendedSeekPosition] has started.
     *
     * @param intendedSeekPosition The target of the seek request.
     * @param playheadData The playhead data at the time of the seek request.
     */
    fun sendSeekRequest(
        intendedSeekPosition: Long,
        playheadData: PlayheadData
    ) {
        playerStateManager.onPlaybackStateChanged(
            PlayerEvent.SeekStartEvent(
                intendedSeekPosition = intendedSeekPosition,
                currentPlayheadData = playheadData
            )
        )
    }

    /**
     * Handles event when playback error occurs.
     * Updates state manager object with the new playback error state.
     */
    private fun handlePlaybackError(playbackErrorState: PlayerEvent.ErrorEvent) {
        // The error event is copied with the current stream info attached before it is evaluated.
        var updatedEvent = playbackErrorState.copy(streamInfo = currentStreamInfo)

        // When the player is stopped, recovery is not evaluated, result stays null and the event
        // is passed on unchanged.
        val result = if (!playerStateManager.isStopped()) {
            errorRecoveryHandler.evaluateRecovery(updatedEvent).also { updatedEvent = it.errorEvent }
        } else {
            null
        }

        // Only an error before the first rendered frame fails the MediaEngineLoad flow. Its
        // recoverability comes from the same hasCause check that decides on a retry.
        if (!firstFrameRendered) {
            getSessionInstrumentation()?.let { instrumentation ->
                instrumentation.failFlow(
                    flowName = "MediaEngineLoad",
                    failureCause = updatedEvent.exception,
                    isRecoverable = result.hasCause()
                )
            }
        }
        if (result.hasCause()) {
            // The retry is started before playerStateManager receives the error event.
            result?.errorRecovery?.retryPlayback()
        }
        PlayerLogger.infoWithTag(
            tag = logTag,
            message = "Player error recovery result: ${updatedEvent.isHandled}"
        )
        // The state manager receives the evaluator's version of the event when recovery ran, and
        // the copied event otherwise.
        playerStateManager.onPlaybackStateChanged(updatedEvent)
    }

    /**
     * Matches by the cause instance, so an error whose cause is not one of the stored IOExceptions
     * yields null.
     */
    private fun findDataTypeForError(error: PlaybackException): NetworkRequestDataType? =
        pendingErrors.firstOrNull { it.error == error.cause }?.dataType

    /**
     * Resolves the dynamic range from the format's color info, falling back to the
     * extended format metadata.
     */
    private fun resolveDynamicRangeType(
        format: Format,
        metadata: ExtendedFormatMetadata
    ): DynamicRangeType {
        // A Dolby Vision manifest MIME type takes precedence over any color info on the format.
        if (metadata.manifestMimeType == "video/dolby-vision") {
            return DynamicRangeType.DOLBY_VISION
        }
        val colorInfo = format.colorInfo
        // The branch order decides ties. HLG needs both BT.2020 and the HLG transfer. An SDR
        // transfer returns SDR even if static HDR info is present. Otherwise BT.2020 with ST 2084,
        // or any static HDR info, gives HDR. Example: BT.2020 with the ST 2084 transfer yields
        // HDR, while a format with no color info falls through to the metadata.
        return when {
            colorInfo?.colorSpace == C.COLOR_SPACE_BT2020 &&
                    colorInfo?.colorTransfer == C.COLOR_TRANSFER_HLG -> DynamicRangeType.HLG

            colorInfo?.colorTransfer == C.COLOR_TRANSFER_SDR -> DynamicRangeType.SDR

            (colorInfo?.colorTransfer == C.COLOR_TRANSFER_ST2084 &&
                    colorInfo?.colorSpace == C.COLOR_SPACE_BT2020) ||
                    colorInfo?.hdrStaticInfo != null -> DynamicRangeType.HDR

            // UNKNOWN in the metadata is reported as SDR, so this function never returns UNKNOWN
            // through this branch.
            metadata.dynamicRangeType == DynamicRangeType.UNKNOWN -> DynamicRangeType.SDR

            else -> metadata.dynamicRangeType
        }
    }

    fun isPlaybackActive(): Boolean = playerStateManager.isPlaying()

    /**
     * DRM, unknown and any unlisted data types all map to OTHER.
     */
    private fun toNetworkDataType(
        dataType: @C.DataType Int
    ): NetworkRequestDataType = when (dataType) {
        C.DATA_TYPE_MANIFEST -> NetworkRequestDataType.MANIFEST
        C.DATA_TYPE_MEDIA -> NetworkRequestDataType.MEDIA
        C.DATA_TYPE_MEDIA_INITIALIZATION -> NetworkRequestDataType.MEDIA_INITIALIZATION

        C.DATA_TYPE_UNKNOWN,
        C.DATA_TYPE_DRM -> NetworkRequestDataType.OTHER

        else -> NetworkRequestDataType.OTHER
    }

    /**
     * Only video and audio keep their own type. Text, metadata, custom and unknown track types all
     * map to OTHER.
     */
    private fun toNetworkTrackType(
        trackType: @C.TrackType Int
    ): NetworkRequestTrackType = when (trackType) {
        C.TRACK_TYPE_VIDEO -> NetworkRequestTrackType.VIDEO
        C.TRACK_TYPE_AUDIO -> NetworkRequestTrackType.AUDIO

        C.TRACK_TYPE_UNKNOWN,
        C.TRACK_TYPE_DEFAULT,
        C.TRACK_TYPE_CUSTOM_BASE -> NetworkRequestTrackType.OTHER

        else -> NetworkRequestTrackType.OTHER
    }

    /**
     * Resets pending errors and notifies [playerStateManager] about playback resume event
     */
    fun resetErrors() {
        // Clears stored load errors, so a later player error will not be matched against failures
        // from before the resume.
        pendingErrors.clear()
        playerStateManager.onPlaybackStateChanged(
            PlayerEvent.PlayerResumedEvent()
        )
    }

    /**
     * Starts the MediaEngineLoad flow under PlayerLoad and resets the ad-tech timeline state. It
     * then clears the first-frame flag, informs the recovery evaluator and sets currentStreamInfo,
     * which the error and timeline callbacks depend on.
     */
    fun startStreamLoad(streamInfo: StreamInfo) {
        getSessionInstrumentation()?.let { instrumentation ->
            instrumentation.startFlow(
                component = "ExoPlayerEventHandler",
                flowName = "MediaEngineLoad",
                possibleParent = "PlayerLoad"
            )
        }
        timelineUpdateEventGenerator.reset()
        firstFrameRendered = false
        errorRecoveryHandler.reportStreamInfo(streamInfo)
        currentStreamInfo = streamInfo
    }

    fun setPlaybackDurationProvider(playbackDurationProvider: PlaybackTimeSource) {
        this.playbackDurationProvider = playbackDurationProvider
    }

    fun setPlayheadDataProvider(playheadDataProvider: CommonScopeHelper) {
        playerStateManager.setPlayheadDataProvider(playheadDataProvider)
    }

    override fun onTimelineChanged(timeline: androidx.media3.common.Timeline, reason: Int) {
        // A missing provider gives 0, which suppresses the duration event below.
        val playerTimelineDuration = playbackDurationProvider?.getDurationMs() ?: 0L
        PlayerLogger.debug(
            "onTimelineChanged: timeline: $timeline" +
                    " reason: $reason duration in stream time: $playerTimelineDuration"
        )
        // Only a positive duration is published, so an empty or not-yet-known timeline sends no
        // ContentDurationUpdatedEvent.
        if (playerTimelineDuration > 0L) {
            eventBus.publish(ContentDurationUpdatedEvent(playerTimelineDuration))
        }

        // The VOD skip comes after the duration event, so VOD streams still report their duration
        // but generate no timeline event while the flag is set.
        if (
            PlayerConfig.FeatureFlags.shouldSkipVodTimeline()
            && currentStreamInfo.streamMode == StreamMode.Vod
        ) {
            return
        }

        PlayerLogger.debug("onTimelineChanged generating timeline updated event")

        // The provider's position is used as the DVR window start and may be null when there is no
        // provider.
        val dvrWindowStartTime = playbackDurationProvider?.getPositionMs()
        PlayerLogger.debug("DVR window start time: $dvrWindowStartTime")

        val isDvrEnabled = playbackDurationProvider?.isLive() ?: false

        // The timeline has an empty discontinuity id, starts at 0, spans the provider's duration
        // and carries no data or children. It is marked dynamic only when the provider reports
        // live.
        val updatedTimeline = Timeline(
            discontinuityId = "",
            startTime = 0,
            duration = playerTimelineDuration,
            windowStartTimeMs = dvrWindowStartTime,
            isManifestTypeDynamic = isDvrEnabled,
            getData = { TimelineData.empty },
            createChildren = {}
        )

        // Tagged as a manifest update, so the ad-tech manager treats each player timeline change
        // as a new manifest.
        timelineUpdateEventGenerator.generateTimelineEvent(
            timeline = updatedTimeline,
            updateSource = AdTechManager.UpdateSource.MANIFEST_UPDATE
        )
    }

    companion object
}
