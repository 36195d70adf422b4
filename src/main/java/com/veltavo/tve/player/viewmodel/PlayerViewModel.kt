/*
 * Runs one playback session for the view: it creates the local player, or attaches to a cast
 * session that is already active, and turns the player's events into state for the view.
 * initializePlayer comes first. It builds the player and calls subscribeToPlayerEvents, which
 * feeds playback events into two reducers: one for the controls and one for presentation (loading,
 * ad, content). Content travels two ways: loadPlayerContent emits a PlayerContentRequest on
 * playerContentFlow, and playContent emits a Video on videoFlow. After that, playVideo or
 * playChannel sends the metadata to either the cast receiver or the local player. Most methods
 * guard on the lateinit player together with the isPlayerDestroyed flag, and pendingVideo keeps
 * the last video requested.
 */
package com.veltavo.tve.player.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.mediarouter.app.MediaRouteButton
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.data.models.Channel
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.Video
import com.veltavo.luna.domain.models.LunaEvent
import com.veltavo.luna.features.navigation.NavigationFeature
import com.veltavo.player.castsender.CastSenderController
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PipStateChangedEvent
import com.veltavo.player.common.events.PlaybackCommand
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.events.UiEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.tve.domain.usecases.CastEntitlementUseCase
import com.veltavo.tve.domain.usecases.UserSessionUseCase
import com.veltavo.tve.eventmanager.EventManager
import com.veltavo.tve.extensions.isLiveContent
import com.veltavo.tve.player.CastSenderFactory
import com.veltavo.tve.player.PlayerFactory
import com.veltavo.tve.player.helper.PlaybackHelper
import com.veltavo.tve.player.mapper.VideoToContentMetadataMapper
import com.veltavo.tve.player.mapper.PlayerContentMapper
import com.veltavo.tve.player.mapper.PlayerVideoMapper
import com.veltavo.tve.player.model.PipControlType
import com.veltavo.tve.player.model.PlayerContent
import com.veltavo.tve.player.model.PlayerContentRequest
import com.veltavo.tve.player.model.PlayerInitParams
import com.veltavo.tve.player.model.PlayerInitialisationData
import com.veltavo.tve.player.model.PlayerEvent as PresentationState
import com.veltavo.tve.player.reducer.PlayerStateAction
import com.veltavo.tve.player.reducer.ControlsReducer
import com.veltavo.tve.player.reducer.PlaybackAction
import com.veltavo.tve.player.reducer.PlayerReducer
import com.veltavo.tve.player.mapper.PlayerEventMapper
import com.veltavo.tve.player.ui.PlayerContainer
import com.veltavo.tve.player.userpreferences.PlayerPreferencesLoader
import com.veltavo.tve.player.userpreferences.PreferencesDataMapper
import com.veltavo.tve.ui.components.mappers.videoToCollectionItemMapper
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.await
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Koin resolves every injected collaborator lazily through by inject(), so each one is looked up
 * on first use rather than when the ViewModel is built.
 */
class PlayerViewModel : ViewModel(), KoinComponent  {

    private val playerFactory: PlayerFactory by inject()
    private val playbackMapper: PlayerVideoMapper by inject()
    private val channelMapper: VideoToContentMetadataMapper by inject()
    private val userPreferences: PlayerPreferencesLoader by inject()
    private val preferencesManager: PreferencesDataMapper by inject()
    private val collectionPresenter: MetaDataRepository by inject()
    private val eventManager: EventManager by inject()
    private val castSenderFactory: CastSenderFactory by inject()
    val playbackHelper: PlaybackHelper by inject()
    private val entitlementUseCase: CastEntitlementUseCase by inject()
    private val sessionManager: LunaSDK by inject()
    private val playerContentMapper: PlayerContentMapper by inject()
    private val playerReducer: ControlsReducer by inject()
    private val presentationReducer: PlayerReducer by inject()
    private val playerEventMapper: PlayerEventMapper by inject()
    private val navigator: NavigationFeature by inject()
    private val playerSettingsUseCase: UserSessionUseCase by inject()

    /**
     * These shared flows use default arguments, so they have no replay and no buffer. A value
     * emitted while nobody collects is lost, and emit suspends until every current collector has
     * taken it, which is why each emission is launched on viewModelScope instead of being made
     * inline.
     */
    private val playerContentFlow: MutableSharedFlow<PlayerContentRequest> = MutableSharedFlow()
    private val videoFlow = MutableSharedFlow<Video>()
    private val loadingFlow = MutableSharedFlow<Boolean>()
    private val subscriptionFlow = MutableSharedFlow<Boolean>()
    private val readyFlow = MutableSharedFlow<Boolean>()
    /**
     * Set only by initializePlayer. Methods that do not check ::player.isInitialized (the skips,
     * subscribeToPlayerEvents) require that initializePlayer has already run.
     */
    private lateinit var player: Player
    /**
     * Set through the autoPlayCancelled callback. While it is true, updatePendingVideo signals
     * subscriptionFlow instead of emitting the video.
     */
    private var isClosed = false
    /**
     * Set by destroyPlayer and cleared just before a new player is created. Together with
     * isInitialized it decides whether player may be used.
     */
    private var isPlayerDestroyed = false
    private var currentVideo: Video? = null
    /**
     * The last video passed to playVideo or updatePendingVideo, which reloadLastVideo plays again.
     */
    private var pendingVideo : Video? = null

    /**
     * Receives the current profile each time observeUserState sees a profile change.
     */
    private val mutableMetadata: MutableLiveData<LunaEvent> = MutableLiveData()
    val metadata: LiveData<LunaEvent> = mutableMetadata

    private val disposables = CompositeDisposable()

    /**
     * Replaced whenever CastSenderFactory returns a controller. A null result keeps the previous
     * one. While it reports casting, loadContent targets the receiver and pausePlayback leaves
     * playback alone.
     */
    private var castController: CastSenderController? = null
    var isPlayerReady: Boolean = false
        private set
    private var isPictureInPicture = false
    /**
     * Reported by the view through the setters below. The skip checks read the values last
     * reported, in the unit player.skip takes (10000 is the ten second step).
     */
    private var currentPosition: Long = 0
    private var duration = 0L

    /**
     * Called from destroyPlayer. In picture-in-picture the view is only signalled through
     * subscriptionFlow. Otherwise cast is disallowed until checkCastEntitlement allows it again.
     */
    fun resetCastState() {
        viewModelScope.launch(Dispatchers.Main) {
            if (isPictureInPicture) {
                subscriptionFlow.emit(true)
            } else {
                sessionManager.castFeature()
                    .setCastAllowed(false)
            }
        }
    }

    /**
     * Used for sending content in playerContainer to the view.
     * */
    private fun emitPlayerContent(content: PlayerContent, initialisation: PlayerInitialisationData?) {
        viewModelScope.launch(Dispatchers.Main) {
            playerContentFlow.emit(PlayerContentRequest(content, initialisation))
        }
    }

    /**
     * Wired to the player's skip-to-next callback in initializePlayer.
     */
    fun setCurrentVideo(isSkip: Boolean, video: Video?) {
        currentVideo = video
        eventManager.setCurrentVideo(video)
        updateCollectionItem(video, collectionPresenter.collectionItem)
        // The video is pushed to collectors only when it comes from a skip. Otherwise it is just
        // recorded here, in the event manager and in the metadata the title overlay shows.
        if (isSkip && video != null) {
            viewModelScope.launch(Dispatchers.Main) {
                video.let {
                    videoFlow.emit(it)
                    // After the video is emitted, the collection the event manager currently
                    // holds, if any, is selected again.
                    eventManager.currentCollectionId()?.let {
                        collectionId -> eventManager.selectCollection(collectionId, null)
                    }
                }
            }
        }
    }

    /**
     * Called from playContent. The video is always recorded. When autoplay was cancelled, only
     * subscriptionFlow fires. When it was not, a null video emits nothing.
     */
    private fun updatePendingVideo(video: Video?) {
        pendingVideo = video
        if (isClosed) {
            viewModelScope.launch(Dispatchers.Main) {
                subscriptionFlow.emit(true)
            }
        } else if (video != null) {
            viewModelScope.launch(Dispatchers.Main) {
                videoFlow.emit(video)
            }
        }
    }

    fun reloadLastVideo() {
        // Does nothing before a player exists, after destroyPlayer, or when no video has been
        // requested.
        if (::player.isInitialized && !isPlayerDestroyed) {
            pendingVideo?.let { playVideo(it) }
        }
    }

    // Only skips when the ten second jump stays inside the content.
    fun skipForward() {
        // Example: duration 60000 and position 52000 leave 8000, so nothing happens. Position
        // 45000 leaves 15000, so the player skips to about 55000. A gap of exactly 10000 does not
        // skip.
        if (duration - currentPosition > 10000L) {
            player.skip(10000L)
        }
    }

    fun skipBackward() {
        // Example: position 10000 gives 0, which is not above 0, so nothing happens. Position
        // 12000 skips back to about 2000.
        if (currentPosition - 10000L > 0L) {
            player.skip(-10000L)
        }
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setCurrentPosition(currentPosition: Long) {
        this.currentPosition = currentPosition
    }

    fun loadPlayerContent(playerContent: PlayerContent) {
        val video = playerContent.video
        var initData: PlayerInitialisationData? = null
        // Controls move to progress and presentation to loading before the preferences arrive, so
        // the view shows loading while the request is being built.
        viewModelScope.launch(Dispatchers.Main) {
            playerReducer.dispatch(PlaybackAction.ProgressState)
            presentationReducer.dispatch(PlayerStateAction.Loading)
            try {
                // The Rx preferences source becomes a Flow, and collectLatest emits a new request
                // for each value it delivers. A source that emits several times therefore sends
                // the view several requests for the same content.
                userPreferences.loadPreferences().asFlow().collectLatest { preferences ->
                    initData = PlayerInitialisationData(
                        preferencesManager.toPlayerPreferences(preferences),
                        video,
                        false,
                        playerSettingsUseCase.getUserSession()
                    )
                    emitPlayerContent(playerContent, initData)
                }
            } catch (e: Exception) {
                // Falls back to default preferences when they cannot be loaded.
                initData = PlayerInitialisationData(null, video, true, playerSettingsUseCase.getUserSession())
                emitPlayerContent(playerContent, initData)
            }
        }
    }

    /** The episode a series plays: the first the backend gives for it, null when it gives none. */
    suspend fun getSeriesEpisode(series: Video): Video? =
        runCatching { sessionManager.contentFeature.getUpNextVideos(series.id, 1).await() }.getOrNull()?.firstOrNull()

    /**
     * Both ids default to null, which is how the back button listener in initializePlayer calls
     * it.
     */
    fun exitPlayer(completelyWatchedSeriesId: String? = null, playingVideoId: String? = null) {
        playbackHelper.finishPlayback(
            completelyWatchedSeriesId = completelyWatchedSeriesId,
            playingVideoId = playingVideoId
        )
    }

    fun addCollectionItem(collectionItem: CollectionItem?) {
        eventManager.addCollectionItem(collectionItem)
    }

    fun removeCollectionItem(collectionItem: CollectionItem?) {
        eventManager.removeCollectionItem(collectionItem)
    }

    fun setInternalName(internalName: String) {
        eventManager.setInternalName(internalName)
    }

    /**
     * Merges the video into the given item through the mapper and stores the result in
     * MetaDataRepository. setCurrentVideo passes the repository's own current item.
     */
    fun updateCollectionItem(video: Video?, collectionItem: CollectionItem?) {
        val updatedItem = videoToCollectionItemMapper(video, collectionItem)
        collectionPresenter.update(updatedItem)
    }

    /**
     * Presentation state from PlayerReducer. observePlaybackStateEvents reads its current value to
     * avoid overriding AdPlaying.
     */
    val playbackStateFlow: Flow<PresentationState>
        get() = presentationReducer.state

    /**
     * Controls state from ControlsReducer. togglePlayPause reads its first value to choose between
     * pause and play.
     */
    fun getReducerStateFlow(): Flow<PipControlType> {
        return playerReducer.state
    }

    /**
     * Idempotent: once isPlayerDestroyed is set, a further call only resets cast state. If a
     * PlayerException is thrown, the factory is still destroyed and the flag set, but the
     * collection repository is not cleared.
     */
    fun destroyPlayer() {
        resetCastState()
        try {
            if (!isPlayerDestroyed) {
                if (::player.isInitialized) {
                    player.destroy()
                }
                playerFactory.destroy()
                collectionPresenter.clear()
                isPlayerDestroyed = true
            }
        } catch (e: PlayerException) {
            playerFactory.destroy()
            isPlayerDestroyed = true
        }
    }

    fun togglePlayPause() {
        viewModelScope.launch(Dispatchers.Main) {
            // The state is read before the player is checked. When the controls state is Pause the
            // player is paused, and any other state calls play.
            val currentReducerState = getReducerStateFlow().first()
            if (!::player.isInitialized || isPlayerDestroyed) return@launch
            if (currentReducerState == PipControlType.Pause) {
                player.pause()
            } else {
                player.play()
            }
        }
    }


    fun playVideo(video: Video) {
        // Recorded before loading so that reloadLastVideo can replay this video even if the load
        // does not reach a player.
        pendingVideo = video
        // Live content always starts at the live edge. Other content starts at 0: the backend's
        // videos carry no saved progress.
        val position = if(video.isLiveContent()) PlaybackPosition.LiveEdgePosition
        else PlaybackPosition.ContentPlaybackPosition(0L)

        loadContent(
            playbackMapper.toContentMetadata(video).copy(
                initialPlaybackPosition = position
            ))
    }

    /**
     * Channels do not touch pendingVideo, so reloadLastVideo replays the last video rather than
     * the channel.
     */
    fun playChannel(channel: Channel) {
        loadContent(channelMapper.toContentMetadata(channel).copy(
            initialPlaybackPosition = PlaybackPosition.LiveEdgePosition
        ))
    }

    private fun loadContent(videoToLoad: ContentMetadata) {
        // While casting, the content goes to the receiver with autoplay and loadingFlow stays
        // silent. Otherwise the local player loads it if usable, and loadingFlow emits true even
        // when no player is set up.
        if (castController?.isCasting() ?: false) {
            castController?.load(videoToLoad, autoPlay = true)
        } else {
            if (::player.isInitialized && !isPlayerDestroyed) {
                player.load(videoToLoad, true)
            }
            viewModelScope.launch(Dispatchers.Main) {
                loadingFlow.emit(true)
            }
        }
    }

    fun playContent(playerContent: PlayerContent) {
        // The mapping runs inside the coroutine on the main dispatcher, not on the caller's
        // thread.
        viewModelScope.launch(Dispatchers.Main) {
            updatePendingVideo(playerContentMapper.map(playerContent))
        }
    }

    /**
     * Reads player directly, so it must follow player creation. initializePlayer calls it once for
     * each player it creates, and every call adds a new set of observers and tracker
     * subscriptions.
     */
    fun subscribeToPlayerEvents() {
        observeOverlayEvents(player.overlayEvents.overlayEventsObservable)
        observePlaybackStateEvents(player.events.playbackStateEventsObservable)
        observeActiveRangeChanges(player.events.activeRangeChangeObservable)
        observePipStateChanges(player.events.pipStateChangedEventObservable)
        observeMediaSessionEvents(player.events.mediaSessionEventObservable)
        observeUiEvents(player.events.uiEventObservable)
        observeCastSessionEvents()
        observeUserState()
        observePlaybackProgress()
        // The app's analytics: the player's clicks, playback, ad ranges and media session commands
        // reach a tracker of their own, for the component and item the player was set up with.
        val tracker = get<com.veltavo.tve.eventmanager.PlayerEventTracker>().apply { internalName = eventManager.internalName.orEmpty(); collectionItem = eventManager.collectionItems.lastOrNull() }
        val logError: (Throwable) -> Unit = { logging.Logger.error(it, "player event tracking stopped") }
        // These Rx subscriptions are held in disposables and cleared in onCleared. The coroutine
        // observers end when viewModelScope is cancelled.
        disposables.addAll(
            player.overlayEvents.overlayEventsObservable.subscribe(tracker::onOverlayEvent, logError),
            player.events.playbackStateEventsObservable.subscribe({ tracker.video = currentVideo ?: pendingVideo; tracker.onPlaybackStateEvent(it) }, logError),
            player.events.activeRangeChangeObservable.subscribe(tracker::onRangeChanged, logError),
            player.events.mediaSessionEventObservable.subscribe(tracker::onMediaSessionEvent, logError),
        )
    }

    private fun observeOverlayEvents(overlayEventsObservable: Observable<SenderOverlayInfo>) {
        viewModelScope.launch(Dispatchers.Main) {
            overlayEventsObservable.asFlow().collectLatest { }
        }
    }

    /**
     * Every playback event becomes a controls action. A PlayerResumedEvent marks the player ready
     * and moves presentation to ContentStarted, except while AdPlaying, so a resume during an ad
     * keeps the ad state.
     */
    private fun observePlaybackStateEvents(playbackStateEventsObservable: Observable<PlayerEvent>) {
         viewModelScope.launch(Dispatchers.Main) {
             playbackStateEventsObservable.asFlow().collectLatest {
                 playerReducer.dispatch(playerEventMapper.toReducerAction(it))
                 if (it is com.veltavo.player.common.events.PlayerEvent.PlayerResumedEvent) {
                     isPlayerReady = true
                     if (presentationReducer.state.value != PresentationState.AdPlaying) presentationReducer.dispatch(PlayerStateAction.ContentStarted)
                 }
             }
        }
    }

    private fun observeActiveRangeChanges(activeRangeChangeObservable: Observable<ActiveRangeChangeEvent>) {
        viewModelScope.launch(Dispatchers.Main) {
            activeRangeChangeObservable.asFlow().collectLatest {
                // A linear ad or ad break range dispatches AdStarted. Any other range dispatches
                // AdEnded, even when no ad was running.
                presentationReducer.dispatch(if (it.range is com.veltavo.player.common.models.timeline.LinearAd || it.range is com.veltavo.player.common.models.timeline.AdBreak) PlayerStateAction.AdStarted else PlayerStateAction.AdEnded)
            }
        }
    }

    private fun observePipStateChanges(pipStateChangedEventObservable: Observable<PipStateChangedEvent>) {
        viewModelScope.launch(Dispatchers.Main) {
            pipStateChangedEventObservable.asFlow().collectLatest { }
        }
    }

    private fun observeMediaSessionEvents(mediaSessionEventObservable: Observable<PlaybackCommand>) {
        viewModelScope.launch(Dispatchers.Main) {
            mediaSessionEventObservable.asFlow().collectLatest { }
        }
    }

    private fun observeUiEvents(uiEventObservable: Observable<UiEvent>) {
        viewModelScope.launch(Dispatchers.Main) {
            uiEventObservable.asFlow().collectLatest { }
        }
    }

    private fun observePlaybackProgress() {
        val playbackProgressFlow = player.events.playbackProgressObservable.asFlow()
        val timelineUpdateFlow = player.events.timelineUpdateObservable.asFlow()
        viewModelScope.launch(Dispatchers.Main) {
            combine(playbackProgressFlow, timelineUpdateFlow) { progress, timeline -> progress to timeline }
                .collectLatest { }
        }
    }

    /**
     * Only the Rx subscriptions are cleared here. The player itself is released through
     * destroyPlayer.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * If the cast factory returns a controller that is already casting, the view gets readyFlow
     * and no local player is created. Otherwise a player is created only when none is usable. A
     * repeat call with a live player reuses it, and the new init data applies only to the cast
     * factory.
     */
    fun initializePlayer(
        playerInitData: PlayerInitialisationData,
        lifecycleOwner: LifecycleOwner,
        playerContainer: PlayerContainer,
        castAppID: String?,
        mediaRouteButton: MediaRouteButton?,
        isChannel: Boolean,
    ) {
        // The callbacks route player actions back here: skip to setCurrentVideo, back to
        // exitPlayer with no ids, autoplay cancel to setClosed, and the provider button to the
        // sign-in screen.
        val initFunctions = PlayerInitParams(
            playerInitData = playerInitData,
            lifecycleOwner = lifecycleOwner,
            playerContainer = playerContainer,
            castAppID = castAppID,
            isChannel = isChannel,
            skipToNextCallback = { isSkip, video -> setCurrentVideo(isSkip, video) },
            backButtonClickListener = { exitPlayer() },
            autoPlayCancelled = { isClosed -> setClosed(isClosed) },
            mvpdAuthCallback = { openTvProviderSignIn(playerContainer) },
            mediaRouteButton = mediaRouteButton
        )

        castSenderFactory.create(playerInitParams = initFunctions)?.also {
            castController = it
            if (it.isCasting()) {
                signalReady()
                return
            }
        }
        val isPlayerSetUp = ::player.isInitialized && !isPlayerDestroyed
        if (!isPlayerSetUp) {
            // Cleared before creation so that methods guarded on the flag accept the new player.
            isPlayerDestroyed = false
            player = playerFactory.createPlayer(initFunctions)
            subscribeToPlayerEvents()
            checkCastEntitlement()
        }

    }

    private fun signalReady() {
        viewModelScope.launch(Dispatchers.Main) {
            readyFlow.emit(true)
        }
    }

    fun setClosed(isClosed: Boolean) {
        this.isClosed = isClosed
    }

    /**
     * An entitlement result that is a failure disables cast. runCatching absorbs exceptions thrown
     * by the call itself, in which case the cast setting is left as it was.
     */
    fun checkCastEntitlement() {
        viewModelScope.launch(Dispatchers.Main) {
            runCatching {
                entitlementUseCase.isEntitled().fold(
                    onSuccess = { isEntitled -> sessionManager.castFeature().setCastAllowed(isEntitled) },
                    onFailure = { sessionManager.castFeature().setCastAllowed(false) }
                )
            }
        }
    }

    private fun observeCastSessionEvents() {
        viewModelScope.launch(Dispatchers.Main) {
            castController?.getCastEvents()?.sessionStateObservable?.asFlow()?.collectLatest { }
        }
    }

    private fun observeUserState() {
        // Work subscribes on the io scheduler and is delivered on the main thread, where
        // LiveData.value may be assigned. Errors are ignored, which ends the stream without
        // notice.
        sessionManager.userFeature()
            .profileChangesObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ mutableMetadata.value = sessionManager.profileFeature().currentProfile() }, { })
            .also { disposables.add(it) }
    }

    /**
     * The flag is stored even before a player exists, because resetCastState reads it. The player
     * is told only once it is initialized.
     */
    fun setPictureInPicture(isPIP: Boolean) {
        isPictureInPicture = isPIP
        if (::player.isInitialized) {
            player.setPictureInPictureModeEnabled(isPIP)
        }
    }

    /**
     * These getters expose the mutable flows themselves, so a caller can emit into them as well as
     * collect from them.
     */
    fun getPlayerContentFlow(): MutableSharedFlow<PlayerContentRequest> {
            return playerContentFlow
    }

    fun getVideoFlow(): MutableSharedFlow<Video> {
        return videoFlow
    }

    fun getSubscriptionFlow(): MutableSharedFlow<Boolean> {
        return subscriptionFlow
    }

    fun getReadyFlow(): MutableSharedFlow<Boolean> {
        return readyFlow
    }

    fun getLoadingFlow(): MutableSharedFlow<Boolean> {
        return loadingFlow
    }

    /** The host paused (left the screen): the player pauses with it; a cast receiver plays on. */
    fun pausePlayback() {
        // A null castController counts as not casting, so the local player pauses.
        if (::player.isInitialized && !isPlayerDestroyed && castController?.isCasting() != true) player.pause()
    }

    /** The error overlay's TV provider button: opens the app's sign-in screen. */
    private fun openTvProviderSignIn(playerContainer: PlayerContainer) {
        // The flag lets the view's context start the activity even when that context is not an
        // activity, and setPackage keeps the intent within this app.
        val context = playerContainer.context
        context.startActivity(
            android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("tve://app/account/sign-in"))
                .setPackage(context.packageName)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }


}
