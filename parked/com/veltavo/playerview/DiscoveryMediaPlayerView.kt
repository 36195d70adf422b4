/*
 * Hosts a DiscoveryPlayer taken from the Koin "playerSession" scope in an ExoPlayer PlayerView and
 * ties its lifetime to a host lifecycle. Construction applies the resolved XML attributes and
 * links the player's view-state controller back to this view. configure must then be called to
 * bind the lifecycle, subscribe to the player's event streams, capture the subtitle padding and
 * apply PlayerConfig settings. A destroy event from the ExoPlayer lifecycle observer leads to
 * releaseResources, which disposes the subscriptions, ends the PlayerSession and sets released so
 * later session recreation is skipped. The view also nests its own saved state in a Bundle and
 * watches multi-finger taps that can enable the debug view.
 */
package com.veltavo.playerview

import adtech.AdTechDelegate
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.WindowManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import captions.CaptionKind
import com.veltavo.dlfgo.R
import com.google.android.exoplayer2.ui.PlayerView
import debugview.MobileDebugViewEnableActionParser
import debugview.PlayerDebugViewManager
import di.KoinInstanceProvider
import di.PlayerKoinComponent
import di.PlayerScopes
import discoveryplayer.DiscoveryPlayer
import h.d_2
import io.reactivex.disposables.CompositeDisposable
import lifecycleprovider.LifecycleProvider
import logging.PlayerLogger
import playerevents.DestroyEvent
import playerstate.PlayerStateHolder
import rightrail.RightRailState
import session.PlayerSession
import viewsupport.AttributesResolver
import viewsupport.MeasureSpecHelper
import viewsupport.PlayerConfig
import viewsupport.PlayerViewAttributes
import viewsupport.PlayerViewContainer
import viewutils.findActivity

/**
 * A view that displays media using [DiscoveryPlayer].
 */
class DiscoveryMediaPlayerView @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    resolvedAttrs: PlayerViewAttributes = AttributesResolver.resolve(context, attrs),
    private val koinInstance: pr.a_2 = KoinInstanceProvider.getKoin(context)
) : PlayerView(context, attrs, defStyleAttr), PlayerKoinComponent, LifecycleObserver {

    /**
     * this is used a proxy for the [LifecycleOwner] being observed for player lifecycle events the
     * player is configured.
     */
    private val lifecycleProvider by inject<LifecycleProvider>("playerSession")
    // Like the other injected fields, this is resolved from the session scope on first read and
    // then cached by the lazy delegate.
    private val playerDebugViewManager by inject<PlayerDebugViewManager>("playerSession")
    private val mobileDebugViewEnableActionParser by inject<MobileDebugViewEnableActionParser>("playerSession")
    internal val discoveryPlayer by inject<DiscoveryPlayer>("playerSession")
    internal val adTechDelegate by inject<AdTechDelegate>("playerSession")

    // Captured from the subtitle view in configure; padding is restored to it when the right rail
    // is expanded or collapsed or an ad stops, and it stays 0 if configure never ran or there is
    // no subtitle view.
    private var originalSubtitleBottomPadding = 0
    // Set only by releaseResources; once true, recreatePlayerSession returns without doing
    // anything.
    private var released = false

    override fun getKoinInstance(): pr.a_2 = koinInstance

    init {
        PlayerLogger.log("Creating DiscoveryMediaPlayerView - $this")

        // Attributes reach the player settings before configure, so configure's PlayerConfig
        // values are applied on top of them.
        discoveryPlayer.settings.applyAttributes(resolvedAttrs)

        val playerViewStateController = discoveryPlayer.playerViewStateController

        setControllerVisibilityListener(playerViewStateController.controllerVisibilityListener)
        // The controller keeps a reference back to this view, and controller visibility changes
        // are routed to it.
        playerViewStateController.playerView = this

        // Focus is enabled so the requestFocus call made on resume events can take effect.
        isFocusable = true
        isFocusableInTouchMode = true

        lifecycleProvider.addObserver(this)
    }

    // These properties are declared after init, so they are still unset while init runs and init
    // must not touch them.
    private val disposables = CompositeDisposable()
    private val measureSpecHelper = MeasureSpecHelper(this)
    // A session exists from construction; recreatePlayerSession replaces it and releaseResources
    // ends it.
    private var playerSession: PlayerSession =
        koin.b("playerSession", PlayerScopes.sessionQualifier)
            .c(PlayerSession::class, null) { d_2.d(this) }

    // Scope is resolved right away, the instance itself on first access
    private inline fun <reified T : Any> inject(scopeId: String): Lazy<T> {
        val scope = koin.b(scopeId, PlayerScopes.sessionQualifier)
        // The lazy delegate keeps the first instance it resolves, so a property already read keeps
        // that instance even if the scope later changes.
        return lazy { scope.c(T::class, null, null) }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only a switch to portrait creates a new session; landscape or a null configuration keeps
        // the current one.
        if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Remove player instance, create new one
            recreatePlayerSession()
        }
    }

    override fun onMeasure(i: Int, i2: Int) {
        // The helper may adjust both measure specs before the normal PlayerView measurement runs.
        val params = measureSpecHelper.resolve(i, i2)
        super.onMeasure(params.widthMeasureSpec, params.heightMeasureSpec)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val player = discoveryPlayer
        // Expects the Bundle written by onSaveInstanceState; a null or any other Parcelable fails
        // this cast.
        with(state as Bundle) {
            player.playerViewStateController.stateHolder.apply {
                // A missing entry or a value of another type leaves savedState null because of the
                // safe cast.
                savedState = getParcelable(KEY_EXO_PLAYER_STATE) as? PlayerStateHolder.SavedState
            }
            super.onRestoreInstanceState(getParcelable(KEY_SUPER_STATE))
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        val player = discoveryPlayer
        // The parent's state is nested under its own key so the parent gets back exactly what it
        // produced.
        val superState = super.onSaveInstanceState()
        player.playerViewStateController.stateHolder.apply {
            bundle.putParcelable(KEY_EXO_PLAYER_STATE, savedState)
        }

        return bundle.apply {
            putParcelable(KEY_SUPER_STATE, superState)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The parent handles the touch first and its result is returned unchanged; the gesture
        // tracking below never consumes events.
        val r = super.onTouchEvent(event)
        mobileDebugViewEnableActionParser.apply {
            val pointerIndex = event.actionIndex
            val pointerId = event.getPointerId(pointerIndex)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_POINTER_DOWN -> activePointerIds.add(pointerId)
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_POINTER_UP -> {
                    activePointerIds.remove(pointerId)
                    // The count includes every finger lifted during the current step, not only
                    // those down at the same time.
                    releasedPointerCount++
                    // a step ends once every finger of the gesture is lifted
                    if (activePointerIds.isEmpty()) {
                        val count = releasedPointerCount
                        if (remainingSteps.isNotEmpty() && remainingSteps[0].pointerCount == count) {
                            remainingSteps.removeAt(0)
                            if (remainingSteps.isEmpty()) {
                                reset()
                                listener.onEnableAction()
                            }
                        } else {
                            reset()
                        }
                        // Zeroed after every completed step, matched or not, so each step counts
                        // from zero.
                        releasedPointerCount = 0
                    }
                }
            }
        }
        return r
    }

    /**
     * Applies extra bottom padding to the subtitle view.
     * @param bottomPadding int the bottom padding of the subtitle view
     */
    private fun setBottomPaddingOfSubtitleView(bottomPadding: Int) {
        subtitleView?.let {
            // Only the bottom padding changes; the other three sides keep their current values,
            // and nothing happens without a subtitle view.
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottomPadding)
        }
    }

    // Does nothing when no activity is found; it is called on pause, stop and playback end.
    internal fun clearKeepScreenOnFlag() = findActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    /**
     * Configure the [DiscoveryMediaPlayerView] with the [PlayerConfig].
     *
     * @param config the configuration of the video to be played
     */
    fun configure(lifecycleOwner: LifecycleOwner, config: PlayerConfig) {
        // configure --------------------------------
        LifecycleProvider.lifecycleOwner = lifecycleOwner
        // Moves every queued observer onto the new owner's lifecycle; poll returns null once the
        // queue is empty, which ends the loop.
        while (true) {
            val observer = LifecycleProvider.pendingObservers.poll() ?: break
            lifecycleOwner.lifecycle.a(observer)
        }

        // Captured before any subscription below can change the padding, so restores go back to
        // the layout's own value.
        subtitleView?.let { originalSubtitleBottomPadding = it.paddingBottom }
        val player = discoveryPlayer
        discoveryPlayer.playbackTracker.start()

        val lifecycleObserver = player.playerViewStateController.exoPlayerLifecycleObserver
        // Every subscription goes into disposables, which releaseResources disposes; the destroy
        // event itself leads to that release.
        disposables.addAll(
            lifecycleObserver.destroyEvents.subject.subscribe { releaseResources(this, it) },
            lifecycleObserver.pauseEvents.subject.subscribe { clearKeepScreenOnFlag() },
            lifecycleObserver.stopEvents.subject.subscribe { clearKeepScreenOnFlag() },
            lifecycleObserver.resumeEvents.subject.subscribe { requestFocus() },

            player.rightRailStates.subscribe { applySubtitlePadding(this, it) },
            player.adPlayingChanges().subscribe { updateSubtitleBottomPadding(this, it) },
            player.playbackEndEvents()
                .subscribe { clearKeepScreenOnFlag() },
            player.fullscreenModeObservable
                .subscribe { requestLayout() },

            discoveryPlayer.sessionResetEvents.subscribe { recreatePlayerSession() },

            discoveryPlayer.overlayEvents.subject.subscribe {
                requestLayout()
            },

            playerDebugViewManager.debugViewEvents.subject.subscribe { invalidate() },
        )
        val captionsController = player.captionsController()
        // The state holder copies whether captions are enabled at configure time; later changes in
        // the controller are not copied here.
        player.playerViewStateController.stateHolder.captionsEnabled = captionsController.isEnabled

        // wire ExoPlayer -----------------------------
        val lifecycle = lifecycleOwner.lifecycle
        player.playerViewStateController.bindLifecycle(lifecycle)

        // Each of the four helpers below follows the same pattern: store the lifecycle in
        // observedLifecycle, then pass the helper to lifecycle.a.
        with(player.videoAboutToEndManager) {
            observedLifecycle = lifecycle
            lifecycle.a(this)
        }

        with(player.castAdsHandler) {
            observedLifecycle = lifecycle
            lifecycle.a(this)
        }

        with(player.castErrorHandler) {
            observedLifecycle = lifecycle
            lifecycle.a(this)
        }

        with(player.debugInformationTrackerProvider) {
            observedLifecycle = lifecycle
            lifecycle.a(this)
        }

        PlayerLogger.log("Player config: $config")

        player.settings.setPreferredAudioLanguages(config.audioLanguages)
        player.settings.setPreferredSubtitleLanguages(config.subtitleLanguages)
        // A null value leaves the current subtitles setting as it is.
        config.subtitlesEnabled?.let { enabled ->
            player.settings.setSubtitlesEnabled(enabled)
        }
        // Matching is exact: "captions" maps to CAPTIONS, while "Captions" or any other text maps
        // to null and leaves the caption kind unchanged.
        config.captionKind?.let { text ->
            when (text) {
                "subtitles" -> CaptionKind.SUBTITLES
                "captions" -> CaptionKind.CAPTIONS
                else -> null
            }?.let { kind ->
                player.settings.setCaptionKind(kind)
            }
        }

        player.sessionTracker.setSessionId(config.sessionId)
        player.playbackController.setPlaybackOptions(config.playbackOptions)

        // configure the debug view
        playerDebugViewManager.start()
    }

    /**
     * Re-create the [PlayerSession].
     */
    fun recreatePlayerSession() {
        // Nothing to recreate once the view's resources are released
        if (released) return

        // The old session is ended before a new one is taken from the same scope.
        playerSession.end()
        playerSession = koin.b("playerSession", PlayerScopes.sessionQualifier)
            .c(PlayerSession::class, null) { d_2.d(this) }
        if (parent is PlayerViewContainer) {
            // The layout request is posted so it runs after the current pass, and only when the
            // parent is a PlayerViewContainer.
            post { requestLayout() }
        }
    }

    companion object {

        internal const val defaultPadding = 0

        private const val KEY_EXO_PLAYER_STATE = "instance_state_key_for_exo_player"
        private const val KEY_SUPER_STATE = "instance_state_key_for_super_state"

        /**
         * Expanded and Collapsed both restore the original padding; PlayNext replaces it with the
         * play-next height rather than adding to it.
         */
        fun applySubtitlePadding(view: DiscoveryMediaPlayerView, rightRailState: RightRailState) {
            when (rightRailState) {
                is RightRailState.Expanded -> view.setBottomPaddingOfSubtitleView(view.originalSubtitleBottomPadding)
                is RightRailState.Collapsed -> view.setBottomPaddingOfSubtitleView(view.originalSubtitleBottomPadding)
                RightRailState.PlayNext -> view.setBottomPaddingOfSubtitleView(view.context.resources.getDimensionPixelSize(R.dimen.play_next_height))
            }
        }

        /**
         * While an ad plays, the captions controller's ad padding is used; otherwise the captured
         * original is restored.
         */
        fun updateSubtitleBottomPadding(view: DiscoveryMediaPlayerView, isAdPlaying: Boolean) {
            val bottomPadding = if (isAdPlaying) {
                view.discoveryPlayer.captionsController().adSubtitleBottomPadding
            } else {
                view.originalSubtitleBottomPadding
            }
            view.setBottomPaddingOfSubtitleView(bottomPadding)
        }

        internal fun releaseResources(
            playerView: DiscoveryMediaPlayerView,
            event: DestroyEvent
        ) {
            with(playerView) {
                // Set first so that any session-reset event arriving during teardown does not
                // recreate the session.
                released = true
                // The owner and the pending queue are read through the LifecycleProvider type
                // rather than an instance, so clearing them affects every user of it.
                LifecycleProvider.lifecycleOwner = null
                LifecycleProvider.pendingObservers.clear()
                disposables.e()
                playerSession.end()
                discoveryPlayer.playbackController.release()
                AttributesResolver.cachedAttributes = null
            }
        }
    }
}
