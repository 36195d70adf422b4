package com.veltavo.player.exoplayer

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.CaptioningManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import com.veltavo.player.R
import com.veltavo.player.cast.data.PlayerPositionProvider
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.common.core.ResizeMode
import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.core.SurfaceType
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.events.VideoChangeEvent as VideoRendererEvent
import com.veltavo.player.common.events.VideoResizeModeChangedEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.common.models.isDVREnabled
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.manifest.metadata.ManifestMetadata
import com.veltavo.player.manifest.metadata.ManifestMetadata.ManifestPeriodMetadata
import com.veltavo.player.manifest.metadata.ManifestMetadataConverter
import com.veltavo.player.manifest.metadata.ManifestMetadataConverterFactory
import com.veltavo.player.manifest.metadata.TimedMetadataPublisherFactory
import com.veltavo.player.manifest.timeline.TimelinePositionResolver
import com.veltavo.player.mediasession.MediaSessionCallback
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.utils.AppContextHolder
import com.veltavo.player.utils.ClosedCaptionsManagerWrapper
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import com.veltavo.player.utils.playback.PlaybackEventListener
import org.koin.core.parameter.emptyParametersHolder
import org.koin.core.parameter.parametersOf
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

@Suppress("LargeClass", "TooManyFunctions")
@OptIn(UnstableApi::class)
internal class ExoPlayerWrapper(
    private val exoPlayerEventHandler: ExoPlayerEventHandler,
    private val seekMediator: SeekRequestRelay,
    private val castInteractor: CastInteractor,
    private val playerTimeConversionUtil: CastAwarePositionConverter,
    private val playbackStoppedUseCase: PlaybackEventListener,
    private val mediaSessionWrapper: MediaSessionCallback,
    private val eventConsumer: PlayerEventObservables,
    private val eventPublisher: PlayerEventListener,
    private val exoPlayerAnalyticsListenerRegistry: AnalyticsListenerRegistry,
    private val closedCaptionsManagerWrapper: ClosedCaptionsManagerWrapper
) : PlayerPositionProvider, PlayerLifecycleObserver, Player.Listener {

    private var manifestMetadataConverter: ManifestMetadataConverter? = null
    private var releasedOnBackground = false
    private var rootContainer: FrameLayout? = null
    private var surfaceView: View? = null
    private var subtitleView: SubtitleView? = null
    private var aspectRatioLayout: AspectRatioFrameLayout? = null
    private var muted = false
    private var resizeMode: Int? = null
    private var loadParams: ExoWrapperLoadParams? = null
    private var totalAdDurationMs = 0L
    private var castPlaybackPositionMs = -1L
    private var castDurationMs = 0L
    /**
     * Set from timeline updates. It becomes null when the player has no manifest.
     */
    var pdtOffset: Long? = null
        private set

    private var player: ExoPlayer? = null
    private var mediaItem: MediaItem? = null
    private var streamInfo: StreamInfo? = null
    private var volume = 1F

    private val contentMetadataSubject: io.reactivex.subjects.BehaviorSubject<ContentMetadata> = io.reactivex.subjects.BehaviorSubject.create()

    val contentMetadataObservable = contentMetadataSubject.hide()

    private val analyticsHolder: VolumeAwarePlayerListener by
        PlayerKoin.requireKoin().inject<VolumeAwarePlayerListener> { emptyParametersHolder() }
    private val audioFocusManager: AppContextHolder by
        PlayerKoin.requireKoin().inject<AppContextHolder> { emptyParametersHolder() }

    /**
     * The "playerSession" scope must exist when the wrapper is constructed; otherwise construction
     * throws PlayerException.
     */
    private val playbackSession: CommonScopeHelper =
        (PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<CommonScopeHelper> { parametersOf(this) }
    private val representationMetadataFactory: ManifestMetadataConverterFactory =
        (PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<ManifestMetadataConverterFactory> { emptyParametersHolder() }
    private val timedMetadataFactory: TimedMetadataPublisherFactory =
        (PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<TimedMetadataPublisherFactory> { emptyParametersHolder() }
    /**
     * Resolved lazily, on first use, from the session scope at that time.
     */
    private val manifestTimeline: TimelinePositionResolver by
        (PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
            .inject<TimelinePositionResolver> { emptyParametersHolder() }

    private val audioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setUsage(C.USAGE_MEDIA)
        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
        .build()

    override val compositeDisposable = CompositeDisposable()

    private lateinit var playbackDurationProvider: PlaybackTimeSource

    init {
        compositeDisposable.add(
            castInteractor.observeCastEvents().subscribe {
                handleCastEvents(it)
            }
        )
        // Errors not already handled stop playback on the main thread.
        compositeDisposable.add(
            eventConsumer.playbackStateEventsObservable.observeOn(AndroidSchedulers.mainThread())
                .filter { it is PlayerEvent.ErrorEvent && !it.isHandled }
                .subscribe { stopPlayback() }
        )
        compositeDisposable.add(
            eventConsumer.timelineUpdateObservable
                .subscribe { handleTimelineUpdatedEvent(it) }
        )
        compositeDisposable.add(
            eventConsumer.videoRendererEventObservable
                .subscribe { handleVideoSizeChangeEvent(it) }
        )

        compositeDisposable.add(
            eventConsumer.videoResizeModeChangedEventObservable
                .subscribe { handleVideoResizeModeChangeEvent(it) }
        )
    }

    fun createPlayerView(context: Context, surfaceType: SurfaceType): View {
        val surface = createSurfaceView(context, surfaceType)
        val subtitles = createSubtitleView(context)
        val shutter = createShutterView(context)
        val aspectRatioFrame = createAspectRatioLayout(context, surface, shutter)
        val aspectRatioParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        aspectRatioParams.gravity = Gravity.CENTER
        val fullSizeParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val container = FrameLayout(context)
        // Z-order matters: video at the bottom, subtitles above it, and the black shutter on top
        // until the first video size is known.
        container.addView(aspectRatioFrame, 0, aspectRatioParams)
        container.addView(subtitles, 1, fullSizeParams)
        container.addView(shutter, 2, fullSizeParams)
        rootContainer = container
        return container
    }

    private fun createShutterView(context: Context): View {
        val shutter = View(context)
        shutter.id = R.id.player_shutter_view
        shutter.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        shutter.setBackgroundColor(Color.BLACK)
        shutter.visibility = View.VISIBLE
        shutter.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        return shutter
    }

    fun createSubtitleView(context: Context): View {
        // Subtitles take 0.9 of the height and the spacer takes the remaining 0.1, so cues sit
        // slightly above the bottom edge.
        val subtitleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.9F)
        val subtitles = SubtitleView(context)
        subtitles.id = R.id.player_subtitle_view
        subtitles.layoutParams = subtitleParams
        subtitles.setStyle(closedCaptionsManagerWrapper.getCaptionStyle())
        subtitles.setUserDefaultTextSize()
        // Hidden until onCues delivers a non-empty cue list.
        subtitles.visibility = View.GONE
        addSubtitleLayoutListener(subtitles)
        subtitleView = subtitles

        val subtitleContainerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            0.95F
        )
        // Fills the remaining weight below the subtitles
        val bottomSpacer = View(context)
        bottomSpacer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1F - 0.9F)
        val subtitleContainer = LinearLayout(context)
        subtitleContainer.layoutParams = subtitleContainerParams
        subtitleContainer.orientation = LinearLayout.VERTICAL
        subtitleContainer.weightSum = 1F
        subtitleContainer.gravity = Gravity.CENTER_HORIZONTAL
        subtitleContainer.addView(subtitles)
        subtitleContainer.addView(bottomSpacer)

        val outerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val outerContainer = LinearLayout(context)
        outerContainer.layoutParams = outerParams
        outerContainer.orientation = LinearLayout.HORIZONTAL
        outerContainer.weightSum = 1F
        outerContainer.gravity = Gravity.CENTER_HORIZONTAL
        outerContainer.addView(subtitleContainer)
        return outerContainer
    }

    // In portrait the subtitle text size is fixed to the view width, otherwise the user default is used
    private fun addSubtitleLayoutListener(subtitleView: SubtitleView) {
        subtitleView.addOnLayoutChangeListener { view, _, _, _, _, oldLeft, oldTop, oldRight, oldBottom ->
            if (view.width != oldRight - oldLeft || view.height != oldBottom - oldTop) {
                // Taller-than-wide is treated as portrait.
                if (view.height > view.width) {
                    val left = view.paddingLeft
                    val top = view.paddingTop
                    val right = view.width - view.paddingRight
                    // With no drawable area, the current text size is kept.
                    if (view.height - view.paddingBottom <= top || right <= left) {
                        return@addOnLayoutChangeListener
                    }
                    val textSize = calculateSubtitleTextSize(view.context, left, right)
                    if (textSize <= 0F) {
                        return@addOnLayoutChangeListener
                    }
                    subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                } else {
                    subtitleView.setUserDefaultTextSize()
                }
            }
        }
    }

    private fun calculateSubtitleTextSize(context: Context, leftPosition: Int, rightPosition: Int): Float {
        val captioningManager = context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager?
        val fontScale = if (captioningManager != null && captioningManager.isEnabled) {
            captioningManager.fontScale
        } else {
            1F
        }
        // Text size is 5.33% of the drawable width, scaled by the system caption font scale. For
        // example, 1080 px wide at scale 1 gives about 57.6 px.
        return fontScale * 0.0533F * (rightPosition - leftPosition)
    }

    fun createSurfaceView(context: Context, surfaceType: SurfaceType): View {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val view: View = if (surfaceType == SurfaceType.TEXTURE_VIEW) {
            VideoTextureView(context, eventPublisher)
        } else {
            VideoSurfaceView(context, eventPublisher)
        }
        view.layoutParams = params
        surfaceView = view
        return view
    }

    private fun createAspectRatioLayout(context: Context, surfaceView: View, shutterView: View): View {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val layout = AspectRatioFrameLayout(context)
        layout.id = R.id.player_aspect_ratio_layout
        layout.addView(surfaceView, 0, params)
        // The first known aspect ratio means video dimensions have arrived, so the black shutter
        // is hidden for good.
        layout.setAspectRatioListener { _, _, _ ->
            shutterView.visibility = View.GONE
        }
        aspectRatioLayout = layout
        return layout
    }

    private fun handleCastEvents(castEvent: CastEvent) {
        if (castEvent is CastEvent.CastPlaybackPositionUpdated) {
            PlayerLogger.verbose("CastPlaybackPositionUpdated pos: ${castEvent.positionMs} duration: ${castEvent.durationMs} total ad duration: $totalAdDurationMs")
            // Cast reports content duration without ads, so the summed ad time is added back. For
            // example, 600000 ms of content with 60000 ms of ads gives 660000 ms.
            castDurationMs = castEvent.durationMs + totalAdDurationMs
            // Zero or negative positions are stored as -1, which getPlayerPositionInContentTimeMs
            // treats as "no cast position" and falls back to the local player.
            castPlaybackPositionMs = if (castEvent.positionMs > 0) {
                castEvent.positionMs
            } else {
                -1L
            }
        } else if (castEvent is CastEvent.CastPlaybackPlaying) {
            // Replaced on every playing event rather than accumulated, so ad breaks from an
            // earlier session never add up.
            totalAdDurationMs = castEvent.adBreaks.sumOf { cast -> cast.duration }
        } else {
            PlayerLogger.debug("handleCastEvents: Cast event $castEvent")
        }
    }

    private fun handleTimelineUpdatedEvent(timelineUpdatedEvent: TimelineUpdatedEvent) {
        // Timeline updates are ignored while no player exists.
        player?.let { player ->
            val manifest = player.currentManifest
            val metadata = manifest?.let { ManifestMetadata(it) }

            val type = streamInfo?.mediaRepresentationType ?: MediaRepresentationType.OTHER
            val timedMetadataPublisher = timedMetadataFactory.create(type)
            // The factory may return no publisher for a representation type, in which case nothing
            // is published.
            metadata?.timedMetadata?.let { timedMetadataPublisher?.onManifestMetadata(it) }

            pdtOffset = metadata?.getPeriod(0)?.let { getInitialPdtOffset(it) }
        }
    }

    private fun handleVideoResizeModeChangeEvent(videoResizeModeChangedEvent: VideoResizeModeChangedEvent) {
        when (videoResizeModeChangedEvent.mode) {
            ResizeMode.RESIZE_TO_FILL -> {
                aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }

            ResizeMode.RESIZE_TO_FIT -> {
                aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }

            else -> {
                aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        }
        // Remembered so updateResizeMode can compare against the chosen mode after it temporarily
        // switches the layout to fit.
        resizeMode = aspectRatioLayout?.resizeMode
    }

    private fun handleVideoSizeChangeEvent(videoRendererEvent: VideoRendererEvent) {
        if (videoRendererEvent is VideoRendererEvent.VideoSizeChangeEvent) {
            val width = videoRendererEvent.videoWidth
            val height = videoRendererEvent.videoHeight
            // height is converted to Float to avoid integer division. For example, 1920 / 1080f
            // gives about 1.78.
            this.aspectRatioLayout?.setAspectRatio(width / height.toFloat())
            updateResizeMode(width, height)
        }
    }

    private fun updateResizeMode(videoWidth: Int, videoHeight: Int) {
        // Orientation is adjusted automatically only when fill (zoom) was chosen. Fit is never
        // changed here.
        if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
            val container = rootContainer ?: return
            val isContainerLandscape = container.width > container.height
            val isVideoLandscape = videoWidth > videoHeight
            // Zoom is kept only when the video and the container share an orientation. Otherwise
            // fit shows the whole picture instead of cropping most of it.
            if (isContainerLandscape != isVideoLandscape) {
                aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            } else {
                aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
        }
    }

    fun stopPlayback() {
        player?.stop()
        playbackStoppedUseCase.onPlaybackInterrupted()
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player?.playWhenReady = playWhenReady
    }

    fun setVolume(value: Float) {
        volume = value
        player?.volume = volume
    }

    fun setReleasedOnBackground(isReleasedOnBackground: Boolean) {
        releasedOnBackground = isReleasedOnBackground
    }

    fun isMuted(): Boolean = muted

    fun mute() {
        player?.volume = 0f
        muted = true
        applyPlaybackFocus()
    }

    fun unmute() {
        player?.volume = volume
        muted = false
        applyPlaybackFocus()
    }

    /**
     * Channel streams manage focus through audioFocusManager. Other streams let ExoPlayer handle
     * focus, and that handling is turned off while muted.
     */
    private fun applyPlaybackFocus() {
        if (isChannelStream()) {
            if (muted) {
                audioFocusManager.abandonAudioFocus()
            } else {
                audioFocusManager.requestAudioFocus()
            }
        } else {
            player?.setAudioAttributes(audioAttributes, !muted)
        }
    }

    private fun updateAudioFocus() {
        val useCustomAudioFocusHandling = isChannelStream()
        PlayerLogger.debug("Audio focus, useCustomAudioFocusHandling $useCustomAudioFocusHandling")
        // For channel streams ExoPlayer's own focus handling is disabled and focus is requested
        // manually instead.
        player?.setAudioAttributes(audioAttributes, !useCustomAudioFocusHandling)
        if (useCustomAudioFocusHandling) {
            audioFocusManager.requestAudioFocus()
        }
    }

    private fun isChannelStream(): Boolean {
        return streamInfo?.streamMode == StreamMode.Channel
    }

    private fun updateCastSeekPosition(seekPosition: Long) {
        if (castInteractor.isCasting()) {
            castPlaybackPositionMs = seekPosition
        }
    }

    fun updateStreamInfo(value: StreamInfo?) {
        // The converter follows the new representation type. A null stream info uses OTHER, and
        // the converter is built before streamInfo is replaced.
        manifestMetadataConverter =
            representationMetadataFactory.create(value?.mediaRepresentationType ?: MediaRepresentationType.OTHER)
        streamInfo = value
    }

    @Deprecated("This method should be removed when legacy AdTech plugin is decommissioned")
    fun setLoadParams(exoWrapperLoadParams: ExoWrapperLoadParams) {
        PlayerLogger.debug("setLoadParams: $exoWrapperLoadParams")
        loadParams = exoWrapperLoadParams
    }

    @Deprecated(
        "This method should be removed when legacy AdTech plugin is decommissioned",
        ReplaceWith("fun load()")
    )
    fun loadResolvedMedia(initialPlaybackPosition: PlaybackPosition? = null) {
        PlayerLogger.debug("loadResolvedMedia, initialPlaybackPosition: $initialPlaybackPosition")
        // Nothing is loaded when no parameters were stored.
        loadParams?.let {
            load(
                mediaItem = it.mediaItem,
                playWhenReady = it.playWhenReady,
                release = it.release,
                initialPlaybackPosition = initialPlaybackPosition
            )
        }
    }

    fun load(
        mediaItem: MediaItem,
        playWhenReady: Boolean = true,
        release: Boolean = true,
        initialPlaybackPosition: PlaybackPosition? = null
    ) {
        PlayerLogger.debug("load(mediaItem: $mediaItem, playWhenReady: $playWhenReady, release: $release, initialPlaybackPosition: $initialPlaybackPosition)")
        // skip loading content if player wrapper is released on background
        if (releasedOnBackground) return

        // The previous player is released before the DI check, so a stopped DI still leaves no old
        // player running.
        if (release) releasePlayer()

        if (PlayerKoin.isStopped()) {
            PlayerLogger.warnWithTag(TAG, "DI has been released unexpectedly, will NOT play the content.")
            return
        }

        this.mediaItem = mediaItem
        updateStreamInfo(mediaItem.getStreamInfo(StreamInfo.Type.PRIMARY))
        // The primary stream info must exist; if it is missing, this throws NullPointerException.
        initializePlayer(mediaItem, streamInfo!!, initialPlaybackPosition)
        setPlayWhenReady(playWhenReady)
    }

    @Deprecated(
        "This method should be removed when legacy AdTech plugin is decommissioned",
        ReplaceWith("fun load()")
    )
    fun loadWhenReady(mediaItem: MediaItem, playWhenReady: Boolean, release: Boolean) {
        PlayerLogger.debug("loadWhenReady(mediaItem: $mediaItem, playWhenReady: $playWhenReady, release: $release)")
        // With deferred load on, only the parameters are stored; loadResolvedMedia performs the
        // load later.
        when (PlayerConfig.isDeferredLoadEnabled()) {
            true -> setLoadParams(ExoWrapperLoadParams(mediaItem, playWhenReady, release))
            else -> load(mediaItem, playWhenReady, release)
        }
    }

    private fun initializePlayer(
        mediaItem: MediaItem,
        streamInfo: StreamInfo,
        initialPlaybackPosition: PlaybackPosition? = null
    ) {
        // An existing player is reused; only the media is prepared again.
        if (player == null) {
            val exoPlayer = (PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
                .get<ExoPlayer> { parametersOf(mediaItem.metadata) }
            player = exoPlayer
            playbackDurationProvider = (PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
                .get<PlaybackTimeSource> { parametersOf(exoPlayer) }
            playbackDurationProvider.setPlayer(exoPlayer)
            playbackDurationProvider.setDvrEnabled(mediaItem.isDVREnabled())
            playbackDurationProvider.setStreamMode(streamInfo.streamMode)
            when (val v = surfaceView) {
                null -> Unit
                is SurfaceView -> exoPlayer.setVideoSurfaceView(v)
                is TextureView -> exoPlayer.setVideoTextureView(v)
                else -> PlayerLogger.debugWithTag(
                    ExoPlayerWrapper::class.simpleName ?: "",
                    "SurfaceView or TextureView is required!"
                )
            }

            // The wrapper is added before the event handler, so its callbacks run first.
            exoPlayer.addListener(this)
            updateAudioFocus()

            // Listeners are notified in the order they were added.
            exoPlayer.addListener(exoPlayerEventHandler)
            analyticsHolder.startObservingVolume()
            exoPlayer.addListener(analyticsHolder)
            exoPlayerAnalyticsListenerRegistry.addListenersTo(exoPlayer)

            // Reapplies the stored mute state and volume to the new instance, because they were
            // set while no player existed.
            if (muted) {
                mute()
            } else {
                setVolume(volume)
            }
        }

        // While casting, the local player is created but never given media.
        if (!castInteractor.isCasting()) {
            prepareMedia(
                mediaItem = mediaItem,
                streamInfo = streamInfo,
                initialPlaybackPosition = initialPlaybackPosition
            )
        }
    }

    private fun prepareMedia(
        mediaItem: MediaItem,
        streamInfo: StreamInfo,
        initialPlaybackPosition: PlaybackPosition?
    ) {
        val mediaSource = PlayerKoin.requireKoin().get<MediaSource> { parametersOf(streamInfo) }

        // The handler learns of the new stream before the media source is set and prepared.
        exoPlayerEventHandler.startStreamLoad(streamInfo)
        player?.let {
            mediaSessionWrapper.setupSession(it, mediaItem, streamInfo, seekMediator)
        }

        player?.setMediaSource(mediaSource)
        player?.prepare()

        // An explicit start position overrides the one in the media metadata.
        val startPlaybackPosition = initialPlaybackPosition ?: mediaItem.metadata.initialPlaybackPosition
        when (startPlaybackPosition) {
            // no seek when starting at the live edge
            is PlaybackPosition.LiveEdgePosition -> Unit
            else -> seekToPlaybackPosition(startPlaybackPosition)
        }
    }

    override fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {
        // Cleared so later resize events do not touch a destroyed view.
        aspectRatioLayout = null
        releasePlayer()
    }

    /**
     * May run with no player; it then logs and still releases the session and the
     * stopped-use-case.
     */
    fun releasePlayer() {
        val currentPlayer = player
        if (currentPlayer != null) {
            exoPlayerAnalyticsListenerRegistry.removeListenersFrom(currentPlayer)
        } else {
            PlayerLogger.warnWithTag(TAG, "Player instance is null, releasePlayer() API call couldn't perform safely")
        }
        mediaSessionWrapper.releaseSession()
        // Listeners are removed before release so no callbacks reach this wrapper from a released
        // player.
        player?.removeListener(exoPlayerEventHandler)
        player?.removeListener(this)
        analyticsHolder.release()
        player?.removeListener(analyticsHolder)
        player?.release()
        player = null
        playbackStoppedUseCase.release()
    }

    fun reloadWithFallbackManifest(): Boolean {
        val item = mediaItem
        if (item == null) {
            PlayerLogger.warnWithTag(TAG, "Attempting to reload with fallback manifest when no media item is loaded.")
            return false
        }
        // streamInfo is replaced even when no fallback exists, leaving it null.
        updateStreamInfo(item.getStreamInfo(StreamInfo.Type.FALLBACK))
        streamInfo?.let {
            initializePlayer(item, it)
        } ?: run {
            PlayerLogger.warnWithTag(TAG, "Attempting to reload with fallback manifest when no fallback is available.")
            return false
        }
        return true
    }

    fun initiateSeek(seekRequest: SeekRequest) {
        PlayerLogger.debug("seekInitiate: currentPlayheadMs in stream time: ${seekRequest.currentPlayheadMs} requestedPlayheadMs: ${seekRequest.requestedPlayheadMs}")
        val newSeekPosition = seekRequest.requestedPlayheadMs
        // The mediator expects positions relative to the initial PDT. The cast position keeps the
        // unconverted window-relative value.
        if (seekMediator.isFeatureEnabled) {
            seekMediator.postSeekRequest(convertSeekRequest(seekRequest))
            updateCastSeekPosition(newSeekPosition)
        } else {
            seekToStreamTime(newSeekPosition)
        }
    }

    private fun convertSeekRequest(seekRequest: SeekRequest): SeekRequest {
        return seekRequest.copy(
            requestedPlayheadMs = toInitialPdtPosition(seekRequest.requestedPlayheadMs)
        )
    }

    fun seekToStreamTime(positionMs: Long) {
        exoPlayerEventHandler.sendSeekRequest(positionMs, playbackSession.fetchPlayheadData())
        PlayerLogger.debug("seekTo stream time: $positionMs")
        player?.seekTo(positionMs)
    }

    fun seekToPlaybackPosition(position: PlaybackPosition) {
        PlayerLogger.debug("seekToPlaybackPosition: $position")
        if (position is PlaybackPosition.LiveEdgePosition) {
            // Live edge is taken as the full playback duration, from cast when casting.
            seekToStreamTime(getPlaybackDuration())
        } else {
            seekToStreamTime(playerTimeConversionUtil.getPositionInStreamTime(position, streamInfo = streamInfo))
        }
    }

    // Re-prepares the player and moves the position 100 ms forward
    fun seekSlightlyForward() {
        player?.let {
            it.prepare()
            it.seekTo(it.currentPosition + 100)
        }
    }

    fun prepareExoPlayer() {
        player?.prepare()
    }

    fun getPlaybackDuration(): Long {
        return when {
            castInteractor.isCasting() -> castDurationMs
            // No media prepared yet (events published before the first load): no duration.
            !::playbackDurationProvider.isInitialized -> 0L
            else -> playbackDurationProvider.getDurationMs() ?: 0L
        }
    }

    fun getCurrentPositionMs(): Long {
        // Prefers the PDT-based live position, then the player position, then 0.
        return getLiveWindowPosition() ?: player?.currentPosition ?: 0L
    }

    private fun getLiveWindowPosition(): Long? {
        val currentManifestMetadata = getCurrentManifestMetadata()

        return currentManifestMetadata?.let {
            val initialPdt = getInitialPdtOffset(currentManifestMetadata)
            val currentPdt = getCurrentPdtMs(currentManifestMetadata)

            // For example, an initial PDT of 1000000 and a current PDT of 1030000 give 30000 ms. A
            // current PDT before the initial one is rejected.
            if (currentPdt != null && initialPdt != null && initialPdt <= currentPdt) {
                currentPdt - initialPdt
            } else {
                PlayerLogger.warnWithTag(TAG, "Invalid Live PDT value. Initial: $initialPdt Current: $currentPdt")
                null
            }
        }
    }

    internal fun getPositionInWindowTimeMs(): Long {
        val currentPdt = getCurrentManifestMetadata()?.let { getCurrentPdtMs(it) }
        var windowStartTime: Long? = null
        if (currentPdt != null && currentPdt > 0) {
            windowStartTime = playbackDurationProvider.getPositionMs()
            // The window start must be positive and not after the current PDT. For example, a
            // window start of 5000 with a current PDT of 9000 gives 4000 ms.
            if (windowStartTime != null && windowStartTime in 1..currentPdt) {
                return currentPdt - windowStartTime
            }
        }
        PlayerLogger.warnWithTag(TAG, "Invalid Live PDT value in getPositionInWindowTimeMs(). WindowStartTime: $windowStartTime Current: $currentPdt")
        return player?.currentPosition ?: 0
    }

    fun getCurrentPdtMs(
        manifestMetadata: ManifestPeriodMetadata? = getCurrentManifestMetadata()
    ): Long? {
        return when (streamInfo?.mediaRepresentationType) {
            // HLS derives the current PDT from the start time; other types use the manifest end
            // time. Both add the timeline offset.
            MediaRepresentationType.HLS -> getInitialPdtOffset(manifestMetadata)?.let { it + getTimelineOffset() }
            else -> getManifestEndTimeMs(manifestMetadata)?.let { it + getTimelineOffset() }
        }
    }

    private fun getCurrentManifestMetadata(): ManifestPeriodMetadata? {
        val currentPlayer = player ?: return null
        val currentManifest = currentPlayer.currentManifest ?: return null
        val manifestMetadata = ManifestMetadata(currentManifest)
        return manifestMetadata.getPeriod(currentPlayer.currentPeriodIndex)
    }

    private fun getManifestEndTimeMs(
        manifestMetadata: ManifestPeriodMetadata?
    ): Long? {
        player ?: return null
        return manifestMetadata?.let { manifestMetadataConverter?.getEndTimeMs(it) }
    }

    private fun getInitialPdtOffset(
        manifestMetadata: ManifestPeriodMetadata?
    ): Long? {
        player ?: return null
        return manifestMetadata?.let { manifestMetadataConverter?.getStartTimeMs(it) }
    }

    fun getWindowStartOffsetMs(): Long? {
        return getCurrentManifestMetadata()?.let { metadata ->
            val startPdt = getInitialPdtOffset(metadata)
            // Before the first player is created the provider is unset, so this yields null
            // instead of throwing.
            val windowStartPdt = if (::playbackDurationProvider.isInitialized) {
                playbackDurationProvider.getPositionMs()
            } else {
                null
            }
            if (startPdt != null && startPdt >= 0 && windowStartPdt != null) {
                getWindowStartPdt(startPdt, windowStartPdt)
            } else {
                null
            }
        }
    }

    /**
     * Returns the window start relative to the initial PDT. For example, 1000 and 5000 give 4000.
     * A window starting before the initial PDT gives null.
     */
    fun getWindowStartPdt(initialPdtMs: Long, windowStartPdtMs: Long): Long? =
        if (initialPdtMs <= windowStartPdtMs) {
            val windowStartRelativePdt = windowStartPdtMs - initialPdtMs
            windowStartRelativePdt
        } else {
            null
        }

    /**
     * Converts a window relative position to a position relative to the initial PDT.
     */
    private fun toInitialPdtPosition(windowRelativePositionMs: Long): Long {
        // Adds the window offset. For example, an offset of 4000 and a position of 2000 give 6000.
        // With an unknown offset the value is unchanged.
        val initialPdtRelativePositionMs = getWindowStartOffsetMs()?.let {
            it + windowRelativePositionMs
        } ?: windowRelativePositionMs
        PlayerLogger.debug(
            "windowRelativePositionToInitialPdtRelativePositionMs windowRelativePositionMs=$windowRelativePositionMs initialPdtRelativePositionMs=$initialPdtRelativePositionMs"
        )
        return initialPdtRelativePositionMs
    }

    /**
     * Converts a position relative to the initial PDT to a window relative position.
     */
    fun toWindowRelativePosition(initialPdtRelativePositionMs: Long): Long {
        // Inverse of toInitialPdtPosition. For example, 6000 minus an offset of 4000 gives 2000.
        val windowRelativePositionMs = getWindowStartOffsetMs()?.let {
            initialPdtRelativePositionMs - it
        } ?: initialPdtRelativePositionMs
        PlayerLogger.debug(
            "initialPdtRelativePositionToWindowRelativePosition initialPdtRelativePositionMs=$initialPdtRelativePositionMs windowRelativePositionMs=$windowRelativePositionMs"
        )
        return windowRelativePositionMs
    }

    private fun getTimelineOffset(): Long {
        val currentPlayer = player ?: return 0
        // An empty timeline contributes no offset.
        if (currentPlayer.currentTimeline.isEmpty) {
            return 0
        }

        val computedTimelineOffset = manifestTimeline.resolvePosition(
            currentTimeline = currentPlayer.currentTimeline,
            currentPeriodIndex = currentPlayer.currentPeriodIndex,
            currentMediaItemIndex = currentPlayer.currentMediaItemIndex,
            currentPosition = currentPlayer.currentPosition
        ).period

        return computedTimelineOffset
    }

    data class ExoWrapperLoadParams(val mediaItem: MediaItem, val playWhenReady: Boolean, val release: Boolean)

    override fun getPlayerPositionInContentTimeMs(ignorePositionFromCast: Boolean): Long {
        // Cast position is used only while casting, when the caller does not ask to ignore it, and
        // after a positive position has been reported.
        return if (castInteractor.isCasting() && ignorePositionFromCast.not() && castPlaybackPositionMs != -1L) {
            PlayerLogger.verbose("getPlayerPositionInContentTimeMs castPlaybackPosition: $castPlaybackPositionMs")
            castPlaybackPositionMs
        } else {
            val position = playerTimeConversionUtil.toContentTime(player?.currentPosition ?: 0L)
            PlayerLogger.verbose("getPlayerPositionInContentTimeMs exoPlayer position in content time: $position in stream time: ${player?.currentPosition}")
            position
        }
    }

    override fun onCues(cueGroup: CueGroup) {
        // Hidden when there are no cues so an empty view does not cover the video.
        subtitleView
            ?.visibility = if (cueGroup.cues.isEmpty()) View.GONE else View.VISIBLE
        subtitleView?.setCues(cueGroup.cues)
    }

    companion object {
        private const val TAG = "ExoPlayerWrapper"
    }
}
