/*
 * Connects a set of overlay views to the player. It builds overlays from factories, adds them to
 * the player view and tracks their visibility in a registry. Overlays call back into it to show or
 * hide themselves, pass messages to each other, move focus, report analytics and request playback
 * actions. Most of those actions reach the playback controller only while the requesting overlay
 * is registered as visible. Showing an overlay runs a policy check that can hide other overlays
 * and set which playback APIs are prohibited, while picture-in-picture and headless-mode events
 * update shared flags that decide whether a shown overlay's view really appears.
 */
package com.veltavo.player.ui.core.overlay

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.transition.TransitionManager
import android.view.KeyEvent
import android.view.View
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.events.UiEventListener
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.config.UiMode
import com.veltavo.player.events.AnalyticsEventListener
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.events.OverlaySource
import com.veltavo.player.ui.common.events.FullscreenChangeEvent
import com.veltavo.player.ui.common.events.OverlayFocusChangeEvent
import com.veltavo.player.ui.common.events.OverlaySourceEvent
import com.veltavo.player.ui.common.events.OverlayVisibilityChangeEvent
import com.veltavo.player.ui.common.events.ProhibitedPlaybackApisChangeEvent
import com.veltavo.player.ui.common.events.ScreenOrientationChangeEvent
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayActivityCheck
import com.veltavo.player.ui.common.overlay.OverlayBehavior
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.OverlayVisibilityData
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.events.OverlayEventResult
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessage
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.styling.StylingConfig
import com.veltavo.player.ui.core.view.PlayerViewHolder as BasePlayerView
import com.veltavo.player.ui.core.view.PlayerContainer
import com.veltavo.player.ui.core.view.PlayerContainer2 as PlayerView
import com.veltavo.player.utils.isTelevision as isTelevisionDevice
import com.veltavo.player.utils.lifecycle.LifecycleObserver
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Determines visibility of interactive overlays and restrictions of playback inputs
 * during their presence / absence.
 */
internal class OverlayCoordinator(
    private val uiEventPublisher: UiEventListener,
    private val overlayEventPublisher: AnalyticsEventListener,
    private val eventConsumer: PlayerEventObservables,
    private val overlayPolicyExecutor: OverlayEvaluator,
    private val overlayRegistry: OverlayManager,
    private val playbackUIMediator: PlaybackController,
    private val playerOverlayEventMapper: EventRateTracker,
    private val lifecycleConfig: LifecycleObserver,
    private val eventPublisher: PlayerEventListener
) : PlayerLifecycleObserver,
    PlaybackCallbacks,
    ContainerControlCallbacks,
    OverlayMessageListener,
    OverlayEventMapper {

    companion object {
        private const val TAG = "OverlayCoordinator"
        /**
         * Used together with the next constant to drop analytics events that arrive faster than
         * this gap from the same sender.
         */
        private const val MIN_EVENT_DELAY_MS = 200L
        /**
         * An event is dropped only after its key's recorded count is above this value, so a short
         * burst still gets through.
         */
        private const val MIN_EVENT_TRIGGER_COUNT = 50
    }

    /**
     * Set by the picture-in-picture observer. While true, showOverlay and refreshOverlayView keep
     * every overlay view GONE.
     */
    private var pipEnabled: Boolean = false
    /**
     * Set by the headless-mode observer together with permittedOverlayIds. While true, only
     * permitted overlays get a VISIBLE view.
     */
    private var headlessModeEnabled: Boolean = false
    private var isTelevision: Boolean = false
    /**
     * False until initialize has registered every overlay. Until then, onMessage queues messages
     * instead of delivering them.
     */
    private var overlaysInitialized = false
    private var permittedOverlayIds: List<String> = emptyList()
    private lateinit var parentPlayerContainer: PlayerContainer
    private lateinit var defaultPlayerView: PlayerView

    /**
     * Holds the player event subscriptions made in initialize.
     */
    override val compositeDisposable = CompositeDisposable()
    private val pendingMessages = mutableListOf<OverlayMessage>()

    /**
     * Initializes the player UI coordinator with the overlays that will be managed.
     *
     * @param playerOverlayCreators List of factories that produce overlays that will be installed in the [defaultPlayerView] and managed by this coordinator
     * @param parentPlayerContainer Composite of the player container, player view, overlay container and SSAI overlay container
     * @param defaultPlayerView Primary player view that contains all the renderable parts of the player used by the player container
     * @param lifecycleObserversManager Reference to the [LifecycleObserversManager] to register the internal lifecycle observers
     * @param playerConfig Configuration object to determine the player UI behaviour
     * @param stylingOverrides Customized styling information for the UI components to be created
     */
    internal fun initialize(
        playerOverlayCreators: List<OverlayFactory>,
        parentPlayerContainer: PlayerContainer,
        defaultPlayerView: PlayerView,
        lifecycleObserversManager: LifecycleObserversManager,
        playerConfig: PlaybackConfig,
        stylingOverrides: StylingConfig
    ) {
        // The player view must also be a BasePlayerView to reach its context, because this cast
        // throws otherwise.
        isTelevision = (defaultPlayerView as BasePlayerView).context.isTelevisionDevice()
        this.parentPlayerContainer = parentPlayerContainer
        this.defaultPlayerView = defaultPlayerView
        // Reset first so that messages sent while the factories are creating overlays, which
        // already get this coordinator as their dispatcher, are queued rather than delivered to an
        // incomplete registry.
        this.overlaysInitialized = false
        lifecycleObserversManager.addObserver(this)

        // Overlays are created first and sorted in ascending priority order. That order becomes
        // their child order in the player view.
        val newPlayerOverlays = playerOverlayCreators.map { creator ->
            creator.createStyledOverlay(
                playerEvents = eventConsumer,
                overlayDispatcher = this,
                playerCallbacks = this,
                containerControlCallbacks = this,
                messageDispatcher = this,
                stylingOverrides = stylingOverrides
            )
        }.sortedWith(OverlayOrderComparator())

        // Pre-increment makes the indices start at 1, which leaves position 0 before the overlays.
        // Three overlays get positions 1, 2 and 3. The registry stores the same index for
        // refreshOverlayView.
        var viewIndex = 0
        newPlayerOverlays.forEach { overlay ->
            val overlayViewIndex = ++viewIndex
            overlayRegistry.register(overlay, overlayViewIndex)
            // Every overlay starts GONE. It becomes visible only through requestOverlayVisibility
            // or the picture-in-picture and headless updates.
            overlay.view.visibility = View.GONE
            defaultPlayerView.addView(overlay.view, overlayViewIndex)
        }

        this.overlaysInitialized = true
        // Runs after the flag is set, so each queued message goes through onMessage's delivery
        // path instead of being queued again.
        flushPendingMessages()
        defaultPlayerView.setContainerControlCallbacks(this)

        observePipState()
        observePlaybackState()
        observeHeadlessMode()

        // Only this UI mode locks the container to sensor landscape. Every other mode leaves
        // orientation unchanged here.
        if (playerConfig.supportedUiMode == UiMode.ONLY_FULLSCREEN_LANDSCAPE) {
            parentPlayerContainer.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }
    }

    /**
     * Releases the container and then every registered overlay.
     */
    override fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {
        parentPlayerContainer.release()
        overlayRegistry.releaseAll()
    }

    /**
     * Passes the given [event] to every installed overlay.
     *
     * @param event current [KeyEvent].
     * @return `true` if at least one overlay handled the associated key code; `false` otherwise.
     */
    override fun onKeyEvent(event: KeyEvent): Boolean {
        // Writing the call before the || means every overlay receives the key even after an
        // earlier one handled it. A short-circuit would skip the rest.
        var handled = false
        for (overlay in overlayRegistry.overlayList) {
            handled = overlay.onKeyEvent(event) || handled
        }
        return handled
    }

    /**
     * Determines if the given [overlayId] is currently visible.
     *
     * @param overlayId the ID of the overlay to check.
     * @return `true` if the overlay is visible, otherwise `false`.
     */
    fun isOverlayVisible(overlayId: String): Boolean {
        return overlayRegistry.isVisible(overlayId)
    }

    /**
     * Every ContentMetadataEvent marks the player view as loaded, including repeats after the
     * first.
     */
    private fun observePlaybackState() {
        eventConsumer.playbackStateEventsObservable
            .filter { it is PlayerEvent.ContentMetadataEvent }
            .subscribe { defaultPlayerView.setPlayerLoaded(true) }
            .addTo(compositeDisposable)
    }

    private fun observeHeadlessMode() {
        eventConsumer.headlessModeChangeEventObservable
            .subscribe { headlessModeEvent ->
                headlessModeEnabled = headlessModeEvent.isEnabled
                // Replaces the whole permitted list on each headless event. An event with an empty
                // list permits nothing.
                permittedOverlayIds = headlessModeEvent.permittedOverlayIds
                updateOverlayVisibilities()
            }
            .addTo(compositeDisposable)
    }

    private fun observePipState() {
        eventConsumer.pipStateChangedEventObservable
            .subscribe { pipStateChangedEvent ->
                pipEnabled = pipStateChangedEvent.isEnabled
                updateOverlayVisibilities()
            }
            .addTo(compositeDisposable)
    }

    /**
     * Delivery skips the sending overlay and reaches only overlays whose dependency IDs include
     * the message topic. With no such overlay, the message is discarded.
     */
    override fun onMessage(message: OverlayMessage) {
        if (!overlaysInitialized) {
            pendingMessages.add(message)
            return
        }

        overlayRegistry.overlayList
            .filter { overlay -> overlay.id != message.overlayId }
            .filter { overlay -> message.topic in overlay.getDependencyIds() }
            .forEach { overlay -> overlay.handleMessage(message) }
    }

    /**
     * Clearing after the loop is enough because onMessage no longer appends to the list once
     * overlaysInitialized is true.
     */
    private fun flushPendingMessages() {
        pendingMessages.forEach { onMessage(it) }
        pendingMessages.clear()
    }

    override fun dispatchEvent(source: OverlaySource) {
        uiEventPublisher.onUiEvent(OverlaySourceEvent(source))
    }

    override fun onFocusChanged(oldFocus: View?, newFocus: View?) {
        val oldOverlay = overlayRegistry.findOverlayForView(oldFocus)
        val newOverlay = overlayRegistry.findOverlayForView(newFocus)

        // Publishes when focus moves between overlays or into or out of one. It also publishes
        // when neither view belongs to an overlay, with both IDs null. Moving within one overlay
        // publishes nothing.
        if (oldOverlay != newOverlay || (oldOverlay == null && newOverlay == null)) {
            uiEventPublisher.onUiEvent(
                OverlayFocusChangeEvent(
                    oldFocusedOverlayId = oldOverlay?.id,
                    newFocusedOverlayId = newOverlay?.id
                )
            )
        }
    }

    /**
     * Moves the focus into the given overlay's view; an unknown id changes nothing.
     */
    override fun requestOverlayFocus(overlayId: String) {
        overlayRegistry.getOverlay(overlayId)?.view?.requestFocus()
    }

    override fun onFullscreenChanged(isFullscreen: Boolean) {
        PlayerLogger.debug("FullscreenChangeEvent: isFullscreen=$isFullscreen is published")
        uiEventPublisher.onUiEvent(FullscreenChangeEvent(isFullscreen))
    }

    /**
     * Rate-limits analytics events per event class and sender. For a local or anonymous event
     * class, qualifiedName is null, so the name part of the key is empty.
     */
    override fun mapEvent(event: SenderOverlayInfo): OverlayEventResult {
        val key = EventRateKey(
            name = event::class.qualifiedName ?: "",
            senderOverlayId = event.senderOverlayId
        )
        if (isEventRateExceeded(key)) {
            return OverlayEventResult.Dropped
        }

        overlayEventPublisher.onAnalyticsEvent(event)
        // The latest-event time is updated only for forwarded events, so dropped events do not
        // push the time window forward.
        playerOverlayEventMapper.updateLatestEventTime(key)

        return OverlayEventResult.Forwarded
    }

    override fun requestSkipForward(overlayId: String, skipDurationMs: Long) {
        // Every playback request below applies this gate: the overlay must be registered as
        // visible, or the request is logged and ignored.
        if (!isOverlayVisible(overlayId)) {
            PlayerLogger.warnWithTag(
                TAG,
                "Skip request is not allowed for the overlay $overlayId, since the overlay is not visible"
            )
            return
        }

        playbackUIMediator.skip(skipDurationMs)
    }

    override fun requestSkipBackward(overlayId: String, skipDurationMs: Long) {
        if (!isOverlayVisible(overlayId)) {
            PlayerLogger.warnWithTag(
                TAG,
                "Skip start request is not allowed for the overlay $overlayId, since the overlay is not visible"
            )
            return
        }

        playbackUIMediator.skipStart(skipDurationMs)
    }

    /**
     * Starts skipping (scrubbing) from the current position without a first step.
     */
    override fun requestSkipStart(overlayId: String) {
        requestSkipBackward(overlayId, 0L)
    }

    override fun requestSkipStop(overlayId: String, cancelled: Boolean) {
        if (!isOverlayVisible(overlayId)) {
            PlayerLogger.warnWithTag(
                TAG,
                "Skip stop request is not allowed for the overlay $overlayId," +
                    " since the overlay is not visible"
            )
            return
        }

        playbackUIMediator.skipStop(cancelled = cancelled)
    }

    /**
     * Plain seeks from overlays always pass false, so the position is never sent as conditional.
     */
    override fun requestSeek(overlayId: String, position: PlaybackPosition) {
        seek(overlayId, position, false)
    }

    fun seek(overlayId: String, position: PlaybackPosition, isConditional: Boolean) {
        if (!isOverlayVisible(overlayId)) {
            PlayerLogger.warnWithTag(
                TAG,
                "Seek request is not allowed for the overlay $overlayId, since the overlay is not visible"
            )
            return
        }

        // The seek is conditional only when the caller asked for it and the overlay implements
        // OverlayActivityCheck and reports itself active. Any other combination sends false.
        val overlay = overlayRegistry.getOverlay(overlayId)
        playbackUIMediator.seek(
            position,
            isConditional && overlay is OverlayActivityCheck && overlay.isActive()
        )
    }

    /**
     * Swaps the entry's current view into the slot at its stored index. The visibility rule is the
     * same as in showOverlay, and an unknown ID does nothing.
     */
    fun refreshOverlayView(overlayId: String) {
        overlayRegistry.getEntry(overlayId)?.let { entry ->
            defaultPlayerView.removeViewAt(entry.viewIndex)
            // A view is shown only outside picture-in-picture and, in headless mode, only if
            // permitted. Then it also needs the registry to mark it visible.
            if (!pipEnabled && (!headlessModeEnabled || isPermittedOverlay(entry.overlay.id))) {
                entry.overlay.view.visibility = if (isOverlayVisible(entry.overlay.id)) View.VISIBLE else View.GONE
            } else {
                entry.overlay.view.visibility = View.GONE
            }
            defaultPlayerView.addView(entry.overlay.view, entry.viewIndex)
        }
    }

    override fun requestPause(overlayId: String) {
        if (!isOverlayVisible(overlayId)) {
            PlayerLogger.warnWithTag(
                TAG,
                "Pause request is not allowed for the overlay $overlayId, since the overlay is not visible"
            )
            return
        }

        playbackUIMediator.pause()
    }

    override fun requestPlay(overlayId: String) {
        // An overlay that rebuilt its view asks for play right after; the new view takes the old one's place.
        if (overlayRegistry.getEntry(overlayId)?.overlay?.view?.parent == null) refreshOverlayView(overlayId)
        if (!isOverlayVisible(overlayId)) {
            PlayerLogger.warnWithTag(
                TAG,
                "Play request is not allowed for the overlay $overlayId, since the overlay is not visible"
            )
            return
        }

        playbackUIMediator.play()
    }

    override fun requestStop(overlayId: String) {
        if (!isOverlayVisible(overlayId)) {
            PlayerLogger.warnWithTag(
                TAG,
                "Play request is not allowed for the overlay $overlayId, since the overlay is not visible"
            )
            return
        }

        playbackUIMediator.reload()
    }

    override fun requestTextTrackChange(overlayId: String, id: String?) {
        if (!isOverlayVisible(overlayId)) {
            PlayerLogger.warnWithTag(
                TAG,
                "Text track selection request is not allowed for the overlay $overlayId," +
                    " since the overlay is not visible"
            )
            return
        }

        playbackUIMediator.selectTextTrack(id)
    }

    override fun requestAudioTrackChange(overlayId: String, id: String) {
        if (!isOverlayVisible(overlayId)) {
            PlayerLogger.warnWithTag(
                TAG,
                "Audio track selection request is not allowed for the overlay $overlayId," +
                    " since the overlay is not visible"
            )
            return
        }

        playbackUIMediator.selectAudioTrack(id)
    }

    /**
     * No visibility check here: any overlay can load new content, with or without autoplay.
     */
    override fun requestContentChange(
        overlayId: String,
        contentMetadata: ContentMetadata,
        autoPlay: Boolean
    ) {
        playbackUIMediator.load(contentMetadata, autoPlay)
    }

    /**
     * No visibility check either. Clearing the flag on the lifecycle observer lets the player
     * survive being backgrounded.
     */
    fun requestKeepPlayerOnBackground(overlayId: String) {
        PlayerLogger.debug("Overlay $overlayId requested not to destroy player when backgrounded")
        lifecycleConfig.destroyOnBackground = false
    }

    /**
     * Already being in the requested state returns a reason-only result. An unknown ID returns the
     * same kind of result, and no events are published.
     */
    override fun requestOverlayVisibility(overlayId: String, visible: Boolean): OverlayVisibilityResult {
        PlayerLogger.debug("requestVisibilityChange(overlayId: $overlayId, visible: $visible)")

        var visibilityChangeResult: OverlayVisibilityResult =
            OverlayVisibilityResult.OverlayVisibilityResultWithReason(visible = visible)
        // Visibility is read from the registry, not from the view, so an overlay kept GONE by
        // picture-in-picture but marked shown counts as visible.
        if (isOverlayVisible(overlayId) == visible) {
            return visibilityChangeResult
        }

        overlayRegistry.getOverlay(overlayId)?.let { overlay ->
            if (visible) {
                val playbackState = overlay.playbackState
                // The policy sees the overlay's playback-state policy and the currently visible
                // overlays. It decides whether the overlay may appear, which others must hide and
                // which playback APIs to prohibit.
                val policyResult = overlayPolicyExecutor.evaluate(
                    policy = playbackState,
                    visibleOverlays = overlayRegistry.getVisibleOverlays()
                )

                // When the policy refuses, nothing is hidden or shown, and the prohibited APIs are
                // left as they were. The result stays reason-only with the requested visibility.
                if (policyResult.canBeShown) {
                    policyResult.overlaysToBeHidden.forEach { overlayIdToBeHidden ->
                        overlayRegistry.getOverlay(overlayIdToBeHidden)?.let { hideOverlay(it) }
                    }

                    playbackUIMediator.prohibitedPlaybackApis = policyResult.prohibitedPlaybackApis
                    (overlay.screenState.hideBehavior as? OverlayBehavior.Transition)?.let { behavior ->
                        TransitionManager.beginDelayedTransition(overlay.view, behavior.transition)
                    }
                    showOverlay(overlay)

                    visibilityChangeResult = OverlayVisibilityResult.OverlayVisibilityResultWithData(OverlayVisibilityData(overlayId, true), visible = true)
                }
            } else {
                (overlay.screenState.hideBehavior as? OverlayBehavior.Transition)?.let { behavior ->
                    TransitionManager.beginDelayedTransition(overlay.view, behavior.transition)
                }

                hideOverlay(overlay)
                // After hiding, the prohibited APIs are recomputed from the overlays that remain
                // visible. The hidden overlay's restrictions disappear unless another visible
                // overlay imposes them.
                val evaluation = overlayPolicyExecutor.collectProhibitedApis(overlayRegistry.getVisibleOverlays())
                playbackUIMediator.prohibitedPlaybackApis = evaluation.prohibitedPlaybackApis

                visibilityChangeResult = OverlayVisibilityResult.OverlayVisibilityResultWithData(OverlayVisibilityData(overlayId, false), visible = false)
            }

            // Published for every known overlay that reaches this point, including a refused show,
            // and carries the controller's current prohibited set.
            uiEventPublisher.onUiEvent(
                ProhibitedPlaybackApisChangeEvent(
                    playbackUIMediator.prohibitedPlaybackApis
                )
            )
        }

        return visibilityChangeResult
    }

    /**
     * The target visibility is computed once before any animation. A later picture-in-picture or
     * headless change is not seen by the animation callback.
     */
    private fun showOverlay(overlay: Overlay) {
        val showOverlay = !pipEnabled && (!headlessModeEnabled || isPermittedOverlay(overlay.id))
        // An animated behavior applies the final visibility once its animation ends
        val animatedBehavior = overlay.screenState.showBehavior as? OverlayBehavior.Animated
        if (animatedBehavior != null) {
            animatedBehavior.animation {
                overlay.view.visibility = if (showOverlay) View.VISIBLE else View.GONE
            }
        } else {
            overlay.view.visibility = if (showOverlay) View.VISIBLE else View.GONE
        }
        // The registry and listeners learn about the show only when the view is allowed to appear.
        // In picture-in-picture or for a non-permitted headless overlay, the overlay stays
        // unregistered as visible.
        if (showOverlay) {
            overlayRegistry.show(overlay.id)
            uiEventPublisher.onUiEvent(OverlayVisibilityChangeEvent(overlay.id, true))
        }
    }

    private fun hideOverlay(overlay: Overlay) {
        // An animated behavior hides the view once its animation ends
        val animatedBehavior = overlay.screenState.hideBehavior as? OverlayBehavior.Animated
        if (animatedBehavior != null) {
            animatedBehavior.animation { overlay.view.visibility = View.GONE }
        } else {
            overlay.view.visibility = View.GONE
        }

        // The registry is updated at once, even when an animation delays the view change, so
        // visibility gates close immediately.
        overlayRegistry.hide(overlay.id)
        uiEventPublisher.onUiEvent(OverlayVisibilityChangeEvent(overlay.id, false))
    }

    /**
     * Touches only overlays the registry marks visible and that are not permitted. Permitted
     * overlays keep their current view visibility even during picture-in-picture. For example, a
     * visible unpermitted overlay goes GONE when either mode turns on and VISIBLE again once both
     * are off.
     */
    private fun updateOverlayVisibilities() {
        val visibleOverlays = overlayRegistry.getVisibleOverlays()
        visibleOverlays.forEach { overlay ->
            if (!isPermittedOverlay(overlay.id)) {
                overlay.view.visibility = if (headlessModeEnabled || pipEnabled) View.GONE else View.VISIBLE
            }
        }
    }

    private fun isPermittedOverlay(overlayId: String): Boolean {
        return permittedOverlayIds.contains(overlayId)
    }

    override fun requestScreenOrientationModeChange(
        orientationMode: Int,
        unlockIfLocked: Boolean,
        configurationDiff: String
    ) {
        // On a television, any non-landscape request is reported as a handled error event with
        // code 0 and ignored. Landscape requests continue as on other devices.
        if (isTelevision && orientationMode != Configuration.ORIENTATION_LANDSCAPE) {
            eventPublisher.onEvent(
                PlayerEvent.ErrorEvent(
                    errorCode = 0,
                    isHandled = true,
                    shouldBeReported = true,
                    retryInfo = ErrorRetryInfo(
                        retryType = ErrorRetryType.INTERNAL_RETRY
                    ),
                    exception = OverlayException(
                        "Received configurationDiff:$configurationDiff, " +
                            "orientationMode:$orientationMode on Television, ignoring orientation request"
                    )
                )
            )
            return
        }

        // Landscape enters fullscreen, and any other mode exits it. Each container call returns
        // whether something really changed.
        val changed: Boolean = if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
            parentPlayerContainer.enterFullscreen()
        } else {
            parentPlayerContainer.exitFullscreen(unlockIfLocked)
        }

        if (changed) {
            uiEventPublisher.onUiEvent(ScreenOrientationChangeEvent(orientationMode))
        }
    }

    private fun isEventRateExceeded(key: EventRateKey): Boolean {
        // A null from the tracker means no history for this key, so the event is forwarded.
        // Otherwise, with 51 recorded events and the last one 150 ms ago, the event is dropped. At
        // 250 ms, or with a count of 50, it passes.
        val eventRate = playerOverlayEventMapper.recordEvent(key) ?: return false
        val millisFromLastEvent = System.currentTimeMillis() - eventRate.latestEventTime
        return millisFromLastEvent < MIN_EVENT_DELAY_MS &&
            eventRate.count > MIN_EVENT_TRIGGER_COUNT
    }

    /**
     * Orders overlays by ascending priority. The stable sort keeps factory order for equal
     * priorities.
     */
    private class OverlayOrderComparator : Comparator<Overlay> {
        override fun compare(o1: Overlay, o2: Overlay): Int {
            return compareValues(o1.priority, o2.priority)
        }
    }
}
