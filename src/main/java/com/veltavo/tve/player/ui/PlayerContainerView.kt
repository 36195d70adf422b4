/*
 * Hosts the player's video surface and ties it to a PlayerViewModel taken from the view tree's
 * ViewModelStore owner, along with Koin-injected helpers for orientation, picture-in-picture
 * remote actions and the PiP action receiver. Callers must call initialize before the view is
 * attached or loads anything, because it sets the lateinit lifecycleOwner and internalName that
 * attach, loading and the collectors read. The load methods push content into the view model, and
 * its player-content flow comes back to handlePlayerContent, which sets up and starts the player.
 * Collectors bound to the owner's lifecycle react to videos, orientation, finished playback, PiP
 * mode, login and ready state, and detaching destroys the player and empties the container.
 */
package com.veltavo.tve.player.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.mediarouter.app.MediaRouteButton
import com.veltavo.common.getActivity
import com.veltavo.common.isChannelContent
import com.veltavo.common.isTablet
import com.veltavo.luna.data.models.mediaContent
import com.veltavo.luna.data.models.Channel
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.MediaContent
import com.veltavo.luna.data.models.Video
import com.veltavo.luna.domain.models.LunaEvent
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.luna.templateengine.PageRequestListener
import com.veltavo.tve.databinding.PlayerContainerBinding
import com.veltavo.tve.extensions.ChannelContentCheck
import com.veltavo.tve.extensions.launchAndCollectIn
import com.veltavo.tve.player.helper.OrientationConfigHelper
import com.veltavo.tve.player.helper.PipActivityHelper
import com.veltavo.tve.player.helper.RemoteActionsManager
import com.veltavo.tve.player.helper.RemoteActionsMapper
import com.veltavo.tve.player.model.PIPRemoteActionData
import com.veltavo.tve.player.model.PlayerContent
import com.veltavo.tve.player.model.PlayerEvent
import com.veltavo.tve.player.model.PlayerInitialisationData
import com.veltavo.tve.player.reducer.PlaybackAction
import com.veltavo.tve.player.viewmodel.PlayerViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PlayerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent, LifecycleEventObserver {
    /**
     * Inflated with attachToParent true, so the layout is already this view's child once
     * construction finishes.
     */
    private val binding: PlayerContainerBinding =
        PlayerContainerBinding.inflate(LayoutInflater.from(context), this, true)
    private val videoContainerView get() = binding.playerContainerView
    /**
     * Resolved on first use rather than at construction; the !! throws if no view tree
     * ViewModelStore owner can be found at that moment.
     */
    private val viewModel by lazy {
        ViewModelProvider(findViewTreeViewModelStoreOwner()!!).get(PlayerViewModel::class.java)
    }

    /**
     * All four helpers are resolved through Koin on first access.
     */
    private val pipHandler: RemoteActionsManager by inject()
    private val playerOrientationHandler: OrientationConfigHelper by inject()
    private val pipRemoteActionProvider: RemoteActionsMapper by inject()
    private val pipActionReceiver: PipActivityHelper by inject()

    private var currentMedia: MediaContent? = null
    private lateinit var lifecycleOwner: LifecycleOwner
    private var castAppId: String? = null

    private var pageRequestListener: PageRequestListener? = null
    private var mediaRouteButton: MediaRouteButton? = null
    private lateinit var internalName: String
    private var collectionItem: CollectionItem? = null
    private var isFullscreen: Boolean = false
    private var isChannel: Boolean = false
    /**
     * Starts as a no-op and is replaced on each loadChannel or loadVideo call; both the
     * ready-state collector and exitFullscreen invoke it.
     */
    private var onCastStateChange: (isFullscreen: Boolean) -> Unit = { _ -> }

    /**
     * Owner whose lifecycle the flows and observers are already bound to. They stay bound until
     * that lifecycle ends, so a later attach with the same owner does not bind them again.
     */
    private var observedOwner: LifecycleOwner? = null

    /**
     * Lifecycle observation
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Identity check: the first attach finds observedOwner null and binds the flows. Attaching
        // before initialize throws, because lifecycleOwner is lateinit.
        if (observedOwner !== lifecycleOwner) {
            observedOwner = lifecycleOwner
            observeFlows()
        }
        // Registration happens on every attach and is paired with the unregister call in
        // onDetachedFromWindow.
        getActivity()?.let { pipActionReceiver.register(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching tears the player down, but the flows stay bound. After a re-attach with the
        // same owner, the player is set up again only when the content flow emits a new request.
        viewModel.destroyPlayer()
        videoContainerView.removeAllViews()
        getActivity()?.let { pipActionReceiver.unregister(it) }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> viewModel.pausePlayback()
            // Pairs with addObserver in initialize, so this view is no longer kept as an observer
            // of a finished lifecycle.
            Lifecycle.Event.ON_DESTROY -> lifecycleOwner.lifecycle.removeObserver(this)
            else -> Unit
        }
    }

    /**
     * Public methods
     */
    fun initialize(data: InitialisationData) {
        lifecycleOwner = data.lifecycleOwner
        castAppId = data.castAppID
        pageRequestListener = data.pageRequestListener
        mediaRouteButton = data.mediaRouteButton
        internalName = data.internalName
        collectionItem = data.collectionItem

        // The helper receives a callback that pushes a landscape configuration to the video
        // container only.
        playerOrientationHandler.applyOrientationConfig(context) {
            applyLandscapeConfig()
        }

        // Clicks on PiP remote actions are routed to handlePlaybackAction.
        pipActionReceiver.setRemoteActionClickListener(::handlePlaybackAction)
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun loadChannel(
        channel: Channel,
        onCastStateChange: (isFullscreen: Boolean) -> Unit,
    ) {
        // Stored before ensureVisible, so that when the view is fullscreen, exitFullscreen already
        // calls the new callback.
        this.onCastStateChange = onCastStateChange
        ensureVisible()
        currentMedia = channel.mediaContent
        viewModel.loadPlayerContent(PlayerContent.Channel(channel))
    }

    fun loadVideo(
        video: Video,
        onCastStateChange: (isFullscreen: Boolean) -> Unit,
    ) {
        this.onCastStateChange = onCastStateChange
        ensureVisible()
        currentMedia = video.mediaContent
        viewModel.loadPlayerContent(PlayerContent.Video(video))
    }

    /** A series plays its episode: the first one the backend gives for it; none, nothing plays. */
    fun loadSeries(
        series: Video,
        onCastStateChange: (isFullscreen: Boolean) -> Unit,
    ) {
        // Launched in the owner's lifecycleScope, so the episode lookup is cancelled if that
        // lifecycle is destroyed first.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.getSeriesEpisode(series)?.let { loadVideo(it, onCastStateChange) }
        }
    }

    /**
     * Internal methods
     */
    private fun ensureVisible() {
        // In fullscreen, exitFullscreen requests portrait, reports the flag and sets the container
        // to GONE; otherwise the container is simply made visible.
        if (isFullscreen) {
            exitFullscreen()
        } else {
            videoContainerView.visibility = View.VISIBLE
        }
    }

    private fun applyLandscapeConfig() {
        // The orientation is forced to landscape and that configuration is dispatched to the
        // container subtree only, not to the activity.
        val configuration = resources.configuration
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE
        videoContainerView.dispatchConfigurationChanged(configuration)
    }

    @Suppress("LongMethod")

    private fun setupPlayer(
        playerInitData: PlayerInitialisationData,
        isChannel: Boolean,
    ) {
        // The internal name and collection item are handed over before initializePlayer runs.
        viewModel.setInternalName(internalName)
        viewModel.addCollectionItem(collectionItem)
        viewModel.initializePlayer(
            playerInitData,
            lifecycleOwner,
            videoContainerView,
            castAppId,
            mediaRouteButton,
            isChannel,
        )
    }

    /**
     * Runs only from onAttachedToWindow when the owner differs from the last one observed, so each
     * owner gets one set of collectors.
     */
    private fun observeFlows() {
        // Player content flow
        lifecycleOwner.launchAndCollectIn {
            // A request without initialisation data is skipped entirely. Neither the player setup
            // nor the collection item removal runs for it.
            viewModel.getPlayerContentFlow().collect { request ->
                handlePlayerContent(request.playerContent, request.initialisationData ?: return@collect)
                viewModel.removeCollectionItem(collectionItem)
            }
        }

        // Video flow
        lifecycleOwner.launchAndCollectIn {
            viewModel.getVideoFlow().collect { video ->
                handleVideo(video)
            }
        }

        // Orientation flow
        lifecycleOwner.launchAndCollectIn {
            // Every emission, whatever its value, restores the orientation config and then
            // reapplies landscape to the container.
            viewModel.getSubscriptionFlow().collect {
                playerOrientationHandler.restoreOrientationConfig(context) {
                    applyLandscapeConfig()
                }
            }
        }

        // Back press request: the player was left (its back button), not each load
        lifecycleOwner.launchAndCollectIn {
            viewModel.playbackHelper.finishedPlayback.collect {
                triggerBackPress()
            }
        }

        // Picture-in-picture mode
        pipHandler.observeRemoteActionsEnabled(FragmentManager.findFragment<Fragment>(this@PlayerContainerView).requireActivity()).observe(lifecycleOwner) {
            viewModel.setPictureInPicture(it)
            // The cast state is reset only when PiP switches on while the player is ready or
            // fullscreen.
            if ((viewModel.isPlayerReady || isFullscreen) && it) {
                viewModel.resetCastState()
            }
        }

        // User login state
        viewModel.metadata.observe(lifecycleOwner, Observer(::handleUserLoginState))

        // Cast state flow
        lifecycleOwner.launchAndCollectIn {
            // Example: an emission of true sets isFullscreen and calls the callback with true.
            // exitFullscreen then calls it with true a second time and hides the container. An
            // emission of false only calls the callback once.
            viewModel.getReadyFlow().collect { castState ->
                isFullscreen = castState
                onCastStateChange(castState)
                if (castState) {
                    exitFullscreen()
                }
            }
        }

        // PiP remote actions
        observePlayerEvents()
    }

    /**
     * Internal event handlers
     */
    private fun triggerBackPress() {
        // Walks the context wrappers up to the AppCompatActivity and dispatches a back press
        // through its dispatcher; nothing happens if none is found.
        context?.findAppCompatActivity()?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun handlePlaybackAction(playbackAction: PlaybackAction) {
        when (playbackAction) {
            // Play and Pause both toggle, so the resulting state depends on the player's current
            // state, not on which action was clicked.
            PlaybackAction.Play,
            PlaybackAction.Pause,
            -> viewModel.togglePlayPause()

            PlaybackAction.SkipForward -> viewModel.skipForward()
            PlaybackAction.SkipBackward -> viewModel.skipBackward()
            else -> Unit // Do nothing
        }
    }

    private fun handlePlayerContent(
        playerContent: PlayerContent,
        playerInitData: PlayerInitialisationData,
    ) {
        // A video is checked with ChannelContentCheck; otherwise the channel extension is called,
        // even when the channel is null. The result is kept because the PiP action mapping reads
        // it as isLiveVideo.
        isChannel = playerContent.video?.let {
            ChannelContentCheck.isChannelContent(it)
        } ?: playerContent.channel.isChannelContent()

        setupPlayer(
            playerInitData,
            isChannel,
        )

        // Playback starts only after the player has been initialised for this content type: a
        // video comes back through the video flow, a channel plays at its live edge.
        viewModel.playContent(playerContent)
        // Only channel content makes this second call; a video does not.
        playerContent.channel?.let { viewModel.playChannel(it) }
    }

    private fun handleVideo(video: Video) {
        // Updated before the view model calls, so a login reload on a phone sees the latest media.
        currentMedia = video.mediaContent
        // Keeps currentMedia in step with the video the view model emits, so a later login reload
        // uses it, and plays that video.
        viewModel.updateCollectionItem(video, collectionItem)
        viewModel.playVideo(video)
    }

    private fun handleUserLoginState(userLoginState: LunaEvent) {
        // Every login event other than LoggedIn is ignored.
        if (userLoginState == LunaEvent.LoggedIn) {
            val ctx = context
            // Tablets reload the last video through the view model; phones ask the page listener
            // instead.
            if (ctx.isTablet()) {
                viewModel.reloadLastVideo()
            } else {
                // Only channel media carry a URL to reload; other media ask for no reload.
                (currentMedia as? MediaContent.Channel)?.let {
                    pageRequestListener?.onPageRequested(TemplateRequest(mapOf("url" to it.url)))
                }
            }
        }
    }

    private fun Context.findAppCompatActivity(): AppCompatActivity? {
        var currentContext: Context = this
        // The loop stops at the first context that is not a wrapper and returns null if no
        // AppCompatActivity was found on the way.
        while (currentContext is ContextWrapper) {
            if (currentContext is AppCompatActivity) {
                return currentContext
            }
            currentContext = currentContext.baseContext
        }
        return null
    }

    private fun observePlayerEvents() {
        // Not used on tablets
        if (context.isTablet()) return
        lifecycleOwner.launchAndCollectIn {
            // An emission from either flow rebuilds the actions. The values are then read again
            // with first() rather than taken from the emission.
            merge(
                viewModel.getReducerStateFlow().filterNotNull(),
                viewModel.playbackStateFlow.filterNotNull(),
            ).collect {
                val isAdPlaying = viewModel.playbackStateFlow.first() == PlayerEvent.AdPlaying
                // Remote actions for PiP exist only from API 26, so older devices build nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    pipHandler.setRemoteActions(
                        storeOwner = FragmentManager.findFragment<Fragment>(this@PlayerContainerView).requireActivity(),
                        actions = pipRemoteActionProvider.toRemoteActions(
                            PIPRemoteActionData(
                                playbackState = viewModel.getReducerStateFlow().first(),
                                isAdPlaying = isAdPlaying,
                                isLiveVideo = isChannel,
                                context = context,
                            )
                        ),
                    )
                }
            }
        }
    }

    private fun exitFullscreen() {
        // When no AppCompatActivity is found, the context itself is tried as an Activity before
        // portrait is requested.
        context?.apply {
            (findAppCompatActivity() ?: this as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Reports the current isFullscreen value; it is not reset to false here.
        onCastStateChange(isFullscreen)
        videoContainerView.visibility = View.GONE
    }

    /**
     * Nested types
     */
    data class InitialisationData(
        val lifecycleOwner: LifecycleOwner,
        val castAppID: String?,
        val pageRequestListener: PageRequestListener?,
        val mediaRouteButton: MediaRouteButton?,
        val collectionItem: CollectionItem?,
        val internalName: String,
    )
}
