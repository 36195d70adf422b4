/*
 * Connects player events to the Mux analytics SDK. The tracker implements the SDK's player
 * callback interface, so the SDK monitor can read playhead, dimensions, bitrate and duration from
 * fields that player events keep current. It also forwards playback, ad and network-request events
 * through the dispatcher. A ContentMetadataEvent must arrive first, because onPlayerStarted
 * creates the monitor and registers it with the dispatcher; earlier updateMuxData calls only
 * change muxData locally. Network loads are tracked in pendingRequests by loadTaskId, from start
 * until completion, error or cancel, and every outgoing event goes through dispatchEvent, which
 * gates events while a cast session is active.
 */
package com.veltavo.mux.tracker

import android.content.Context
import com.veltavo.mux.config.MuxConfig
import com.veltavo.mux.config.MuxNetworkRequestsConfig
import com.veltavo.mux.di.KoinHolder
import com.veltavo.mux.di.KoinOwner
import com.veltavo.mux.log.MuxLogger
import com.veltavo.mux.model.CmcdKeyMode
import com.veltavo.mux.model.Dimensions
import com.veltavo.mux.model.DrmData
import com.veltavo.mux.network.MuxNetworkSender
import com.veltavo.mux.utils.DisplayInfo
import com.veltavo.mux.utils.applyRequestTypeLabel
import com.veltavo.mux.utils.connectivity.ConnectivityChecker
import com.veltavo.mux.utils.createDrmData
import com.veltavo.mux.utils.createVideoData
import com.veltavo.mux.utils.getMainPackagingProfile
import com.veltavo.mux.utils.getStreamTypeName
import com.veltavo.mux.utils.toHashtable
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.errors.ErrorMapper
import com.veltavo.player.common.errors.MissingScopeException
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.AudioRendererEvent
import com.veltavo.player.common.events.CastSessionStateEvent
import com.veltavo.player.common.events.DrmConfigurationChangedEvent
import com.veltavo.player.common.events.NetworkLoadEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.events.VideoChangeEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.utils.ErrorType
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.playbackinfo.PlaybackInfoException
import com.veltavo.player.timelinemanager.VodContentState
import org.koin.core.component.inject
import kotlin.collections.emptyList
import kotlin.collections.HashMap

/**
 * The default arguments need a Koin scope named playerSession to exist, or construction throws
 * MissingScopeException. The VodContentState taken from that scope is read only by buildPlayerTag,
 * and a fresh dispatcher is created unless one is passed in.
 */
internal class PlayerMuxTracker(
    private val context: Context,
    private val config: MuxConfig,
    private val dispatcher: com.mux.stats.sdk.core.events.d = com.mux.stats.sdk.core.events.d(),
    override val koinInstance: org.koin.core.Koin = KoinHolder.getKoin(context),
    private val timelineManagerFeatureConfigProvider: VodContentState =
        (PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw MissingScopeException())
            .get(VodContentState::class, null, null),
) : PlayerEventListener, KoinOwner,
    com.mux.stats.sdk.muxstats.f {

    /**
     * These are resolved lazily through getKoin, which returns koinInstance. The init block reads
     * networkTracker and connectivityMonitor, so those two are resolved during construction, and
     * onDestroy releases all three.
     */
    val networkTracker: MuxNetworkSender by inject()
    val screenMetrics: DisplayInfo by inject()
    val connectivityMonitor: ConnectivityChecker by inject()

    /**
     * Holds in-flight request metrics keyed by loadTaskId. A second start with the same id
     * overwrites the first. A completion with no entry is dropped, while an error or cancel with
     * no entry gets a fresh metric from createNetworkMetric.
     */
    private val pendingRequests = HashMap<Long, com.mux.stats.sdk.core.model.b>()

    /**
     * This one instance is mutated in place by updateMuxData and handed to the monitor
     * constructor. Its video and view parts start as new empty objects until metadata or stream
     * info arrives.
     */
    private var muxData: com.mux.stats.sdk.core.model.e = com.mux.stats.sdk.core.model.e(
        config.muxSettings.envKey,
        com.mux.stats.sdk.core.model.g(),
        com.mux.stats.sdk.core.model.h(),
    )
    /**
     * Starts true and becomes false when a cast session starts. It turns true again right after
     * the first event of type t is dispatched during that session, which closes the gate in
     * isDispatchAllowed.
     */
    private var viewCompleted: Boolean = true

    /**
     * Set only from a VideoSizeChangeEvent with both sides positive, and read by h() and d(); it
     * keeps its zero start value until then.
     */
    var videoDimensions: Dimensions = Dimensions(0, 0)

    /**
     * Recomputed from screen scale in onSurfaceSizeChanged and read by A() and f().
     */
    var scaledDimensions: Dimensions = Dimensions(0, 0)

    private var cmcdEnabled: String = "false"
    val featureFlags: String = ""

    /**
     * Written only through updatePosition, so every write is followed by an h0 dispatch.
     */
    var playheadPosition: Long = 0L
    /**
     * Set from the timeline duration in onTrackChange; r() reports it and applyStreamInfo passes
     * it into the video data.
     */
    var sourceDurationMs: Long = 0L
    var bitrate: Int = 0
    /**
     * Holds the last positive video frame rate from VideoFrameRateChangeEvent, reported by B().
     */
    var playbackRate: Float = 0f
    /**
     * Stays null until onPlayerStarted and returns to null in onDestroy, so every use of it is
     * null-safe and does nothing outside that window.
     */
    private var muxMonitor: com.mux.stats.sdk.muxstats.i? = null
    private var isDrmInUse: Boolean = false
    /**
     * Set when onPlayerRebufferDone dispatches z. flushPendingEvent clears it after dispatching y,
     * so y follows z at most once.
     */
    private var pendingRebufferEvent: Boolean = false
    /**
     * Once stream info has a main packaging profile, video codec changes no longer overwrite the
     * video data.
     */
    private var isMuxSourceAvailable: Boolean = false
    /**
     * Assigned at the end of onAdEvent, so while onAdEvent runs it still holds the previous range;
     * isCurrentRangeAdBreak relies on this to detect leaving or staying in an ad.
     */
    private var currentRange: Range? = null
    /**
     * Assigned at the start of onAdEvent, so isInAdBreak already reflects the new range while it
     * is handled. onStop clears it.
     */
    private var activePlaybackRange: Range? = null
    /**
     * Set before each state event is handled, while previousDispatchedEvent is set after, so
     * handlers see the current and preceding events separately.
     */
    private var lastReportedEvent: PlayerEvent? = null
    private var previousDispatchedEvent: PlayerEvent? = null
    /**
     * Suppresses the u event in dispatchPendingError once an internal error has been sent, until
     * onPlaybackResumed clears it.
     */
    private var errorReported: Boolean = false
    private var castSessionActive: Boolean = false
    /**
     * selectedLanguage, selectedFormat and playerDelegate feed customData7, customData6 and
     * customData8 in buildCustomData.
     */
    private var selectedLanguage: String? = null
    private var selectedFormat: String? = null
    private var playerDelegate: String? = null
    /**
     * Set only in onPlayerStarted. applyStreamInfo reads it, so stream info handled before a
     * ContentMetadataEvent throws UninitializedPropertyAccessException.
     */
    private lateinit var contentMetadata: ContentMetadata
    private var currentPlayable: Playable? = null

    /**
     * Hands the network-request config and networkTracker to the monitor class, before
     * onPlayerStarted creates any instance of it.
     */
    init {
        com.mux.stats.sdk.muxstats.i.q(MuxNetworkRequestsConfig(config.playerInfo, connectivityMonitor))
        com.mux.stats.sdk.muxstats.i.r(networkTracker)
    }

    override fun getCurrentPosition(): Long {
        return playheadPosition
    }

    override fun A(): Int {
        return scaledDimensions.width
    }

    override fun B(): Float? {
        return playbackRate
    }

    override fun c(): Long? {
        return -1L
    }

    override fun d(): Int? {
        return videoDimensions.height
    }

    override fun e(): Long? {
        return -1L
    }

    override fun f(): Int {
        return scaledDimensions.height
    }

    override fun h(): Int? {
        return videoDimensions.width
    }

    override fun n(): Int? {
        return bitrate
    }

    /**
     * Returns true inside an ad break or whenever the last state event is not PlayerStoppedEvent,
     * including after onStop sets it to null. A stop outside an ad yields false.
     */
    override fun o(): Boolean {
        return isInAdBreak() || lastReportedEvent !is PlayerEvent.PlayerStoppedEvent
    }

    override fun q(): String? {
        return featureFlags
    }

    override fun r(): Long? {
        return sourceDurationMs
    }

    override fun s(): Long? {
        return -1L
    }

    override fun w(): Long? {
        return -1L
    }

    override fun x(): Long? {
        return null
    }

    override fun z(): Long? {
        return -1L
    }

    /**
     * Only fallback stream info is applied here; primary stream info is applied from
     * onPlayableLoaded.
     */
    fun onStreamLoaded(event: PlayerEvent.StreamInfoEvent) {
        if (event.streamInfo.type == StreamInfo.Type.FALLBACK) {
            applyStreamInfo(event.streamInfo)
        }
    }

    override fun onDrmConfigurationChanged(event: DrmConfigurationChangedEvent) {
        // The cached session id and the event are combined into DrmData, which replaces the view
        // data. Custom data is also rebuilt from the current fields.
        val drmData = createDrmData(event.getCachedSessionId(), event)
        updateMuxData(viewData = drmData.toViewData())

    }

    override fun onTrackChange(event: TimelineUpdatedEvent) {
        // Duration is stored before updatePlayhead, which also dispatches h0.
        sourceDurationMs = event.timeline.duration
        updatePlayhead(event.playhead)
    }

    override fun onBitrateChange(event: PlaybackProgressEvent) {
        updatePlayhead(event.playheadData)
    }

    /**
     * The order matters: the new range is active first, ad or chapter handling then compares
     * against the old currentRange, and only at the end does currentRange catch up.
     */
    override fun onAdEvent(event: ActiveRangeChangeEvent) {
        this.activePlaybackRange = event.range

        // A range counts as an ad when its parent is an AdBreak; a Chapter range goes to
        // onChapterStart. onPlaybackResumed runs for every range.
        if (event.range.parent is AdBreak) {
            onAdBreakRange(event.range, event.playhead)
        }
        if (event.range is Chapter) {
            onChapterStart(event.range, event.playhead)
        }
        onPlaybackResumed()
        currentRange = event.range

    }

    /**
     * Only a codec change updates state, by storing its mapped name as selectedLanguage and
     * pushing custom data. Bitrate changes do nothing, but both kinds still dispatch a0 and then
     * h0.
     */
    override fun onAdBreakEvent(event: AudioRendererEvent) {
        when (event) {
            is AudioRendererEvent.AudioCodecChangeEvent -> {
                selectedLanguage = event.mappedAudioCodec.name
                updateMuxData()
            }

            is AudioRendererEvent.AudioBitrateChangeEvent -> {

            }
        }
        dispatchEvent(com.mux.stats.sdk.core.events.playback.a0(null))
        flushPlayheadRequests()

    }

    /**
     * Opens a request metric at load start, stamped with the current wall-clock time and the media
     * start time. It is left in pendingRequests until a completion, error or cancel with the same
     * loadTaskId closes it.
     */
    override fun onSeekEvent(event: NetworkLoadEvent.LoadStartedEvent) {
        val muxMetric = com.mux.stats.sdk.core.model.b()
        muxMetric.U(System.currentTimeMillis())
        muxMetric.Q(event.mediaStartTimeMs)
        muxMetric.W(event.requestUrl)
        muxMetric.N(event.hostName)
        muxMetric.T(null)
        muxMetric.R(emptyList())
        muxMetric.applyRequestTypeLabel(event.dataType, event.trackType)
        // Dimensions are recorded only when both are positive, so an audio load with 0x0 leaves
        // them unset.
        if (event.videoWidth > 0 && event.videoHeight > 0) {
            muxMetric.Y(event.videoWidth)
            muxMetric.X(event.videoHeight)
        }
        // Media segments also report the duration they cover
        if (event.dataType == NetworkRequestDataType.MEDIA) {
            // For example, a segment spanning media times 10000 to 16000 ms gets a duration of
            // 6000.
            muxMetric.P(event.mediaEndTimeMs - event.mediaStartTimeMs)
        }
        pendingRequests[event.loadTaskId] = muxMetric
    }

    /**
     * A load error is reported even without a matching start, using a minimal metric. The
     * exception's string form and message go into the metric, and both are null when there is no
     * exception.
     */
    override fun onPlayEvent(event: NetworkLoadEvent.LoadErrorEvent) {
        val muxMetric = pendingRequests[event.loadTaskId] ?: createNetworkMetric(
            event.dataType,
            event.trackType,
            event.hostName
        )
        muxMetric.S(System.currentTimeMillis())
        val exception = event.error
        muxMetric.L(exception?.toString())
        muxMetric.M(exception?.message)
        muxMetric.T(toHashtable(event.responseHeaders))
        // The entry is removed before dispatch, so a second error for the same id starts again
        // from a fresh metric.
        pendingRequests.remove(event.loadTaskId)
        dispatchMetric(muxMetric, com.mux.stats.sdk.core.events.playback.d0(null))

    }

    override fun onBufferingEvent(event: NetworkLoadEvent.LoadCompletedEvent) {
        // A completion without a recorded start is dropped silently, unlike errors and cancels.
        val muxMetric = pendingRequests[event.loadTaskId] ?: return
        muxMetric.S(System.currentTimeMillis())

        muxMetric.J(event.bytesLoaded)
        // Elapsed time is now minus the Long stored under request_start, for example 1250 − 1000 =
        // 250 ms. It is null when that value is missing or not a Long.
        muxMetric.O((muxMetric.values["request_start"] as? Long)?.let { System.currentTimeMillis() - it })

        muxMetric.T(toHashtable(event.responseHeaders))

        pendingRequests.remove(event.loadTaskId)
        dispatchMetric(muxMetric, com.mux.stats.sdk.core.events.playback.c0(null))
    }

    override fun onErrorEvent(event: NetworkLoadEvent.LoadCanceledEvent) {
        val muxMetric = pendingRequests[event.loadTaskId] ?: createNetworkMetric(
            event.dataType,
            event.trackType,
            event.hostName
        )
        muxMetric.S(System.currentTimeMillis())
        // Cancels get a fixed label and, like errors, a fallback metric when the start was never
        // seen.
        muxMetric.K("genericLoadCanceled")

        muxMetric.T(toHashtable(event.responseHeaders))
        pendingRequests.remove(event.loadTaskId)

        dispatchMetric(muxMetric, com.mux.stats.sdk.core.events.playback.b0(null))
    }

    override fun onCastStateChanged(castState: CastSessionStateEvent) {
        // Only a started event makes this true; any other cast state turns it false and lifts the
        // dispatch gate. On start, viewCompleted is reset so one t event can pass again.
        castSessionActive = castState is CastSessionStateEvent.CastSessionStartedStateEvent
        if (castSessionActive) {
            viewCompleted = false
        }
    }

    override fun onRenditionChange(event: VideoChangeEvent) {
        when (event) {
            is VideoChangeEvent.VideoBitrateChangeEvent -> {
                this.bitrate = event.videoBitrate
            }

            is VideoChangeEvent.VideoCodecChangeEvent -> {
                selectedFormat = event.mappedVideoCodec.name

                // The raw codec is written into the existing video data only until a main
                // packaging profile has been seen.
                if (!isMuxSourceAvailable) {
                    val customData = muxData.q()
                    customData.F(event.videoCodec)
                    updateMuxData(videoData = customData)
                }

            }

            is VideoChangeEvent.VideoSizeChangeEvent -> {
                // Non-positive sizes are ignored, so the last valid size is kept.
                if (event.videoWidth > 0 && event.videoHeight > 0) {
                    this.videoDimensions = Dimensions(event.videoWidth, event.videoHeight)
                }
            }

            is VideoChangeEvent.VideoFrameRateChangeEvent -> {
                if (event.videoFrameRate > 0.0f) {
                    this.playbackRate = event.videoFrameRate
                }
            }

            is VideoChangeEvent.VideoDynamicRangeChangeEvent -> {
                playerDelegate = event.dynamicRangeType.name
                updateMuxData()
            }
        }
        // Every video change, including ones ignored above, ends with an a0 then h0 dispatch.
        dispatchEvent(com.mux.stats.sdk.core.events.playback.a0(null))
        flushPlayheadRequests()

    }

    /**
     * Defaults are evaluated at call time from current fields. Passing null, or keeping a null
     * default, skips that setter. customData3 is always "true" or "false" unless null is passed
     * explicitly.
     */
    fun buildCustomData(
        customData1: String? = null,
        customData2: String? = null,
        customData3: String? = isDrmInUse.toString(),
        customData4: String? = config.playerInfo.adStrategy,
        customData5: String? = null,
        customData6: String? = selectedFormat,
        customData7: String? = selectedLanguage,
        customData8: String? = playerDelegate,
        customData9: String? = null,
        customData10: String? = null,
    ): com.mux.stats.sdk.core.model.d {
        val customData = com.mux.stats.sdk.core.model.d()
        customData1?.let { value: String ->
            customData.y(value)
        }
        customData2?.let { value: String ->
            customData.A(value)
        }
        customData3?.let { value: String ->
            customData.B(value)
        }
        customData4?.let { value: String ->
            customData.C(value)
        }
        customData5?.let { value: String ->
            customData.D(value)
        }
        customData6?.let { value: String ->
            customData.E(value)
        }
        customData7?.let { value: String ->
            customData.F(value)
        }
        customData8?.let { value: String ->
            customData.G(value)
        }
        customData9?.let { value: String ->
            customData.H(value)
        }
        customData10?.let { value: String ->
            customData.z(value)
        }

        return customData
    }

    /**
     * Each non-null argument is applied to muxData, then the whole record is pushed to the monitor
     * if one exists. The customData default builds a fresh object, so a call that omits it passes
     * one with slots 2 and 5 unset.
     */
    fun updateMuxData(
        videoData: com.mux.stats.sdk.core.model.g? = null,
        viewData: com.mux.stats.sdk.core.model.h? = null,
        experimentName: String? = null,
        cmcdEnabled: String? = null,
        customData: com.mux.stats.sdk.core.model.d? = buildCustomData(),
    ) {
        if (videoData != null) {
            muxData.u(videoData)
        }
        if (viewData != null) {
            muxData.v(viewData)
        }
        if (experimentName != null) {
            muxData.p().A(experimentName)
        }
        if (customData != null) {
            muxData.t(customData)
        }
        // The CMCD flag is only reported when no key has been configured explicitly
        if (cmcdEnabled != null && config.muxSettings.cmcdKey.isEmpty() &&
            config.muxSettings.cmcdKeyMode == CmcdKeyMode.UNSET
        ) {
            // Only onPlayerStarted passes a value, and only when CMCD is enabled in feature
            // config.
            muxData.p().B(cmcdEnabled)
        }
        // Before onPlayerStarted this does nothing, and the changes wait in muxData until the
        // monitor is built with it.
        muxMonitor?.p(muxData)
    }

    /**
     * Clears errorReported first so dispatchPendingError can send u. Inside an ad break nothing is
     * dispatched. Otherwise the u event follows only an idle, playhead, buffering or stopped
     * state, then any pending y, then x.
     */
    fun onPlaybackResumed() {
        errorReported = false
        if (!isInAdBreak()) {
            when (lastReportedEvent) {
                is PlayerEvent.PlayerIdleEvent, is PlayerEvent.PlayheadUpdateEvent, is PlayerEvent.PlayerBufferingEvent, is PlayerEvent.PlayerStoppedEvent -> {
                    dispatchPendingError()
                }

                else -> {}
            }
            flushPendingEvent()
            dispatchEvent(com.mux.stats.sdk.core.events.playback.x(null))
        }
    }

    /**
     * The error is sent through the same dispatch gate, and errorReported is set even if the cast
     * gate blocked it.
     */
    fun dispatchInternalError(errorCode: Int, errorMessage: String?, errorContext: String?) {
        MuxLogger.log("dispatch InternalErrorEvent $errorCode $errorMessage")
        dispatchEvent(com.mux.stats.sdk.core.events.i(errorCode, errorMessage, errorContext))
        errorReported = true
    }

    /**
     * updatePlayhead runs first for every event, so each state event also dispatches h0 before its
     * own handler.
     */
    override fun onPlayerStateChanged(event: PlayerEvent) {
        updatePlayhead(event.playhead)
        lastReportedEvent = event
        when (event) {
            is PlayerEvent.ContentMetadataEvent -> onPlayerStarted(event)
            is PlayerEvent.PlaybackInfoResolutionEndEvent -> onPlayableLoaded(event)
            is PlayerEvent.PlayerStoppedEvent -> onPlayerStop(event)
            is PlayerEvent.PlayerBufferingEvent -> onPlaybackStart(event)
            is PlayerEvent.SeekStartEvent -> onPlayerEnded(event)
            is PlayerEvent.PlayheadUpdateEvent -> onPlayerSeek(event)
            is PlayerEvent.PlayerPausedEvent -> onPlayerRebufferDone(event)
            is PlayerEvent.PlayerIdleEvent -> onEventFlush(event)
            is PlayerEvent.ErrorEvent -> onPlayerError(event)
            is PlayerEvent.PlayerReadyEvent -> {}
            is PlayerEvent.PlayerCompletedEvent -> onPlayerCompleted(event)
            is PlayerEvent.StreamInfoEvent -> onStreamLoaded(event)
            is PlayerEvent.PlayerResumedEvent -> onIgnoredEvent(event)
            is PlayerEvent.ReasonEvent -> onRebufferEvent(event)
            is PlayerEvent.MediaLoadedEvent -> {}
        }
        previousDispatchedEvent = event
    }

    /**
     * The metric is attached to the event before it passes through the normal dispatch gate.
     */
    fun dispatchMetric(
        bandwidthMetricData: com.mux.stats.sdk.core.model.b,
        event: com.mux.stats.sdk.core.events.playback.v
    ) {
        event.p(bandwidthMetricData)
        dispatchEvent(event)
    }

    /**
     * Gives only type label, host and an empty list; no timing from a start is available.
     */
    fun createNetworkMetric(
        dataType: NetworkRequestDataType,
        trackType: NetworkRequestTrackType,
        hostName: String?
    ): com.mux.stats.sdk.core.model.b {
        val metric = com.mux.stats.sdk.core.model.b()
        metric.applyRequestTypeLabel(dataType, trackType)
        metric.N(hostName)
        metric.R(emptyList())
        return metric
    }

    fun dispatchEvent(event: com.mux.stats.sdk.core.events.a) {

        // Events failing the cast gate are dropped, not queued.
        if (isDispatchAllowed(event)) {
            dispatcher.a(event)
            // After the single allowed t event during a cast, viewCompleted becomes true and
            // blocks all later events until a new cast start.
            if (isCastSessionEvent(event)) {
                viewCompleted = true
            }
        }
    }

    // While a cast session is active only one pause event is let through after the session starts
    fun isDispatchAllowed(event: com.mux.stats.sdk.core.events.a): Boolean {
        // For example, with a cast active and viewCompleted false, a t event passes and an x event
        // is dropped; with no cast, everything passes.
        return !castSessionActive || (!viewCompleted && event is com.mux.stats.sdk.core.events.playback.t)
    }

    fun isCastSessionEvent(event: com.mux.stats.sdk.core.events.a): Boolean {
        return castSessionActive && !viewCompleted && event is com.mux.stats.sdk.core.events.playback.t
    }

    fun onPlayerStarted(event: PlayerEvent.ContentMetadataEvent) {

        // Resiliency config version goes into customData2 and the player tag into customData5.
        val featureConfig = FeatureConfigProvider.getResiliencyConfig()
        var cmcd: String? = null

        if (FeatureConfigProvider.isCmcdEnabled()) {
            cmcd = "cmcd_enabled"
        }

        // contentMetadata must be set before any applyStreamInfo call reads it.
        this.contentMetadata = event.contentMetadata
        val experimentName: String = StreamInfo.Type.PRIMARY.getStreamTypeName()

        updateMuxData(
            videoData = createVideoData(event.contentMetadata).toVideoData(),
            viewData = DrmData(event.getCachedSessionId()).toViewData(),
            experimentName = experimentName,
            cmcdEnabled = cmcd,
            customData = buildCustomData(

                customData2 = featureConfig.version,
                customData5 = buildPlayerTag()
            )
        )

        // The monitor is built around this tracker and the shared muxData, using the player name
        // and beacon domain from config, and debug logging follows config.
        muxMonitor = com.mux.stats.sdk.muxstats.i(
            this,
            config.playerInfo.playerName,
            muxData,
            com.mux.stats.sdk.core.k().apply { beaconDomain = config.muxSettings.beaconDomain }
        ).apply {
            h(config.debugLoggingEnabled, true)
        }

        // The monitor is registered with the dispatcher before the w and j0 events are sent, so
        // those events can reach it.
        dispatcher.b(muxMonitor)
        setSurfaceSize(screenMetrics.getWidth(), screenMetrics.getHeight())
        dispatchEvent(com.mux.stats.sdk.core.events.playback.w(null))
        dispatchEvent(com.mux.stats.sdk.core.events.playback.j0(null))
        // Sends u unless an internal error was already reported.
        dispatchPendingError()
    }

    /**
     * The tag joins two flags, for example "kmp-pir,nkmp-tlm" when multiplatform PIR is on and the
     * VOD range is not used.
     */
    fun buildPlayerTag(): String {

        var tag: String
        tag = if (FeatureConfigProvider.isMultiPlatformPirEnabled()) {
            "kmp-pir"
        } else {
            "nkmp-pir"
        }
        if (timelineManagerFeatureConfigProvider.shouldUseVodRange()) {
            tag += ",kmp-tlm"
        } else {
            tag += ",nkmp-tlm"
        }
        return tag
    }

    /**
     * Both sides are multiplied by the screen scale and truncated, for example 1920×1080 at 1.5
     * becomes 2880×1620.
     */
    override fun onSurfaceSizeChanged(width: Int, height: Int) {

        val resolutionScalePercent = screenMetrics.getScreenScale()
        scaledDimensions = Dimensions(
            (width.times(resolutionScalePercent)).toInt(),
            (height.times(resolutionScalePercent)).toInt()
        )
    }

    /**
     * ReasonEvent and PlayerCompletedEvent both map to the same n event.
     */
    fun onRebufferEvent(event: PlayerEvent.ReasonEvent) {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.n(null))
    }

    fun onPlayerCompleted(event: PlayerEvent.PlayerCompletedEvent) {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.n(null))
    }

    fun onPlayerRebufferDone(event: PlayerEvent.PlayerPausedEvent) {
        flushPlayheadRequests()
        // The z event and pending flag are set only when a pause directly follows a stop outside
        // an ad break; h0 is sent in every case.
        if (previousDispatchedEvent is PlayerEvent.PlayerStoppedEvent && !isInAdBreak()) {
            pendingRebufferEvent = true
            dispatchEvent(com.mux.stats.sdk.core.events.playback.z(null))
        }
    }

    private fun flushPendingEvent() {
        if (pendingRebufferEvent){
            dispatchEvent(com.mux.stats.sdk.core.events.playback.y(null))
            pendingRebufferEvent = false
        }

    }

    /**
     * The dispatcher and the injected helpers are released before the monitor, which is then
     * dropped so later updates and surface sizes do nothing.
     */
    override fun onDestroy() {
        dispatcher.d()
        dispatcher.c()
        networkTracker.release()
        connectivityMonitor.release()
        screenMetrics.release()
        muxMonitor?.o()
        muxMonitor = null
    }

    fun applyStreamInfo(
        streamInfo: StreamInfo
    ) {
        // DRM presence feeds customData3 through buildCustomData's default.
        isDrmInUse = streamInfo.drm != null
        isMuxSourceAvailable = streamInfo.getMainPackagingProfile().isNotEmpty()
        val experimentName = streamInfo.type.getStreamTypeName()
        // Video data is rebuilt from stored metadata, the stream and the current duration, and the
        // stream type name becomes the experiment name.
        val videoData = createVideoData(
            contentMetadata,
            streamInfo,
            sourceDurationMs
        ).toVideoData()
        updateMuxData(
            videoData = videoData, experimentName = experimentName
        )


    }

    /**
     * With the last event cleared, o() reports true until a new stop arrives.
     */
    override fun onStop() {
        lastReportedEvent = null
        activePlaybackRange = null
    }

    private fun isInAdBreak(): Boolean {
        return activePlaybackRange?.parent is AdBreak
    }

    /**
     * If the previous range was already in an ad, only ad-ended is sent. Otherwise any pending y,
     * then t and ad-break-start are sent. Both paths end with ad play and ad playing.
     */
    fun onAdBreakRange(range: Range, timestamp: PlayheadData) {
        this.updatePlayhead(timestamp)
        if (isCurrentRangeAdBreak()){
            this.dispatchAdEnded()
        }else{
            this.flushPendingEvent()
            dispatchEvent(com.mux.stats.sdk.core.events.playback.t(null))
            this.dispatchAdBreakStart()
        }
        this.dispatchAdPlay()
        this.dispatchAdPlaying()
    }

    fun isCurrentRangeAdBreak(): Boolean {
        return this.currentRange?.parent is AdBreak
    }

    /**
     * Leaving an ad for a chapter sends ad-ended then ad-break-end; chapter to chapter sends
     * nothing.
     */
    fun onChapterStart(chapter: Chapter, timestamp: PlayheadData) {
        if (isCurrentRangeAdBreak()){
            this.dispatchAdEnded()
            this.dispatchAdBreakEnd()
        }
        this.updatePlayhead(timestamp)
    }

    fun dispatchAdBreakEnd() {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.a(null))
    }

    fun dispatchAdBreakStart() {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.b(null))
    }

    fun dispatchAdEnded() {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.c(null))
    }

    fun dispatchAdPlay() {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.i(null))
    }

    fun dispatchAdPlaying() {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.j(null))
    }

    /**
     * Custom data is rebuilt with customData5 set before the view-end event is sent, so the marker
     * is pushed first.
     */
    fun dispatchViewEnd() {
        MuxLogger.log("dispatch ViewEndEvent")
        updateMuxData(customData = buildCustomData(customData5 = "missing package"))
        dispatchEvent(com.mux.stats.sdk.core.events.playback.i0(null))
    }

    fun updatePlayhead(playheadData: PlayheadData) {
        updatePosition(playheadData.streamPlayheadMs)
    }

    fun updatePosition(position: Long) {
        playheadPosition = position
        flushPlayheadRequests()
    }

    /**
     * A player error code matching PlayerErrorCode ends the view instead of reporting an error.
     */
    fun onPlayerError(event: PlayerEvent.ErrorEvent) {
        val apiErrorCode = event.errorCode
        val apiError = ErrorType.ApiError.PlayerErrorCode()
        when(apiErrorCode){
            apiError.errorCode -> {
                dispatchViewEnd()
            }

            // Code 39998 is always reported as internal error 9000000 with a connectivity-lost
            // message, even when handled.
            39998 -> {

                dispatchInternalError(
                    9000000,
                    "general:network::connectivity.lost",
                    event.stackTrace
                )
            }

            else -> {
                // Other errors are reported only when not already handled, with a code from
                // ErrorMapper.
                if (!event.isHandled){

                    dispatchInternalError(ErrorMapper.mapToErrorCode(event), buildErrorMessage(event),
                        event.stackTrace)
                }
            }
        }

    }


    /**
     * A PlaybackInfoException becomes pir::status::apiCode plus an optional detail. For example,
     * status 404, no API message and message "not found" give "pir::404::unknown - not found".
     */
    fun buildErrorMessage(event: PlayerEvent.ErrorEvent): String {
        val throwable = event.exception
        val message = when (throwable) {
            is PlaybackInfoException -> {
                val error = throwable.resolverError
                // 999 marks a missing status. With no detail message, the cause's message is used,
                // for example "pir::999::unknown - timeout".
                val httpCode = error.httpErrorContext?.statusCode ?: 999
                val apiErrorCode = if (!error.apiErrorCode.message.isNullOrEmpty()) {
                    error.apiErrorCode.message
                } else {
                    "unknown"
                }
                val errorMessage = if (!error.message.isNullOrEmpty()) " - ${error.message}" else ""
                val finalErrorMessage = if (httpCode == 999 && errorMessage.isEmpty()) {
                    if (event.exception.cause != null) {
                        " - ${event.exception.cause?.message}"
                    } else {
                        ""
                    }
                } else {
                    errorMessage
                }

                "pir::${httpCode}::${apiErrorCode}${finalErrorMessage}"
            }
            else -> event.errorMessage.ifEmpty { "Video Player Error" }
        }

        return message

    }

    /**
     * Every playhead update, and several other handlers, send h0 through here.
     */
    fun flushPlayheadRequests() {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.h0(null))
    }

    /**
     * Any pending y is flushed first. Outside ads a t event follows; inside an ad a play-attempt h
     * event is sent instead.
     */
    fun onPlaybackStart(event: PlayerEvent.PlayerBufferingEvent) {
        this.flushPendingEvent()
        if (!isInAdBreak()) {
            dispatchEvent(com.mux.stats.sdk.core.events.playback.t(null))
        }else{
            dispatchPlayAttempt()
        }

    }

    fun dispatchPlayAttempt() {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.h(null))
    }

    /**
     * A seek start is reported as g0.
     */
    fun onPlayerEnded(event: PlayerEvent.SeekStartEvent) {
        dispatchEvent(com.mux.stats.sdk.core.events.playback.g0(null))
    }

    /**
     * Inside an ad a stop re-sends ad playing; otherwise it follows the resume path.
     */
    fun onPlayerStop(event: PlayerEvent.PlayerStoppedEvent) {
        if (isInAdBreak()){
            dispatchAdPlaying()
        }else{
            onPlaybackResumed()
        }
    }

    fun onIgnoredEvent(event: PlayerEvent.PlayerResumedEvent) {
    }

    /**
     * Any pending y is flushed before f0 is sent.
     */
    fun onPlayerSeek(event: PlayerEvent.PlayheadUpdateEvent) {
        this.flushPendingEvent()
        dispatchEvent(com.mux.stats.sdk.core.events.playback.f0(null))
    }

    override fun getKoin(): org.koin.core.Koin {
        return koinInstance
    }

    fun onEventFlush(event: PlayerEvent.PlayerIdleEvent) {
        this.flushPendingEvent()
    }

    /**
     * Does nothing until the monitor exists; onPlayerStarted calls it right after creating one.
     */
    fun setSurfaceSize(screenWidth: Int, screenHeight: Int) {
        this.muxMonitor?.s(screenWidth, screenHeight)
    }

    fun dispatchPendingError() {
        if (errorReported.not()) {
            dispatchEvent(com.mux.stats.sdk.core.events.playback.u(null))
        }
    }

    /**
     * Events with no playable are ignored. Only the primary stream is applied here; fallback
     * streams come through onStreamLoaded.
     */
    fun onPlayableLoaded(event: PlayerEvent.PlaybackInfoResolutionEndEvent) {
        val playable = event.playable ?: return
        currentPlayable = playable

        val activeStreamInfo = playable.getStreamInfo(StreamInfo.Type.PRIMARY)
        if (activeStreamInfo != null) {
            applyStreamInfo(
                streamInfo = activeStreamInfo
            )
        }

    }

}
