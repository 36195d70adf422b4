/*
 * Manages a multiplatform TimelineManager and the three helpers built around it, switching them on
 * and off through setMultiplatformEnabled. Enabling builds one TimelineManagerImpl, a UI scope and
 * a background scope, then gives that same manager and those scopes to TimelineCoordinator,
 * SeekCoordinator and TimelineManagerSync, so all three work on shared state. Disabling, or the
 * lifecycle destroy event, cancels both scopes, drops the helpers and destroys the manager.
 * refreshTimeline and seek forward to the helpers through safe calls, so they do nothing while the
 * helpers are null.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import com.ralranex.beam.kmp.player.boundarydetector.models.BoundaryDetectionStrategy
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.seekmediator.seekmediatormanager.DefaultSeekCoordinatorFactory
import com.ralranex.beam.kmp.player.timelinemanager.TimelineManager
import com.ralranex.beam.kmp.player.timelinemanager.TimelineManagerImpl
import com.ralranex.beam.kmp.player.timelinemanager.TimelineManagerConfig
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.GmsTimelineProviderFactory
import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

internal class TimelineManagerController(
    private val eventConsumer: PlayerEventObservables,
    private val eventPublisher: PlayerEventListener,
    private val exoPlayerWrapper: ExoPlayerWrapper,
    private val uiCoroutineContext: CoroutineContext = Dispatchers.Main,
    private val backgroundCoroutineContext: CoroutineContext = Dispatchers.Default
) : PlayerLifecycleObserver {

    /**
     * Guards initialisation: initialize runs only when this goes from false to true, so repeated
     * enable calls keep the existing manager and scopes.
     */
    private var timelineManagerEnabled: Boolean = false
    /**
     * These fields are null until initialize runs and are set back to null by destroy; the two
     * scopes are kept so that destroy can cancel them.
     */
    private var timelineManager: TimelineManager? = null
    private var timelineStateHandler: TimelineManagerSync? = null
    private var timelineBoundaryHandler: TimelineCoordinator? = null
    private var seekHandler: SeekCoordinator? = null
    private var uiScope: CoroutineScope? = null
    private var backgroundScope: CoroutineScope? = null

    fun setMultiplatformEnabled(isMultiplatformTimelineManagerEnabled: Boolean) {
        if (isMultiplatformTimelineManagerEnabled) {
            if (!this.timelineManagerEnabled) {
                // Only create the TimelineManager if it was not previously enabled
                // Initialize the components required to manage the timeline logic
                initialize()
            }
            this.timelineManagerEnabled = true
        } else {
            // Disabling always calls destroy, even when already disabled; destroy reaches every
            // nullable field through safe calls, so a second call finds nothing left to tear down.
            destroy()
            this.timelineManagerEnabled = false
        }
        // The global preemptive-seeking flag is written after either branch, so it always matches
        // the final enabled state.
        PlayerConfig.FeatureFlags.isPreemptiveSeekingEnabled = this.timelineManagerEnabled
    }

    fun isTimelineManagerEnabled(): Boolean {
        return this.timelineManagerEnabled
    }

    private fun initialize() {
        PlayerLogger.debug("Initialize TimelineManager")
        val beamTimelineManager = TimelineManagerImpl(
            TimelineManagerConfig(
                boundaryDetectionStrategy = BoundaryDetectionStrategy.PLAYHEAD_BASED,
                maximumProgressIntervalMs = Duration(160),
                detectRangeEndEpsilonMs = Duration(90)
            ),
            timelineProviderFactory = GmsTimelineProviderFactory(),
            seekMediatorManagerFactory = DefaultSeekCoordinatorFactory()
        )
        this.timelineManager = beamTimelineManager
        // New scopes are created on each initialize, because a scope cancelled by an earlier
        // destroy cannot launch new coroutines.
        val timelineManagerUiScope = CoroutineScope(uiCoroutineContext)
        val timelineManagerBackgroundScope = CoroutineScope(backgroundCoroutineContext)
        this.uiScope = timelineManagerUiScope
        this.backgroundScope = timelineManagerBackgroundScope
        this.timelineBoundaryHandler = TimelineCoordinator(
            timelineManager = beamTimelineManager,
            eventConsumer = eventConsumer,
            exoPlayerWrapper = exoPlayerWrapper,
            timelineUpdatedEventGenerator = TimelineUpdatePublisher(eventPublisher = eventPublisher),
            uiCoroutineScope = timelineManagerUiScope,
            backgroundCoroutineScope = timelineManagerBackgroundScope
        )
        this.seekHandler = SeekCoordinator(
            timelineManager = beamTimelineManager,
            exoPlayerWrapper = exoPlayerWrapper,
            uiCoroutineScope = timelineManagerUiScope,
            backgroundCoroutineScope = timelineManagerBackgroundScope
        )
        this.timelineStateHandler = TimelineManagerSync(
            beamTimelineManager,
            eventPublisher,
            eventConsumer,
            timelineManagerUiScope,
            timelineManagerBackgroundScope
        )
    }

    /**
     * Also sets timelineManagerEnabled to false, so a later setMultiplatformEnabled(true) rebuilds
     * everything from scratch.
     */
    fun destroy() {
        PlayerLogger.debug("Destroy TimelineManager")
        this.timelineManagerEnabled = false
        // The scopes are cancelled before the manager is destroyed, so cancellation of coroutines
        // started by the helpers is requested before the manager they use goes away.
        this.uiScope?.cancel()
        this.backgroundScope?.cancel()
        this.timelineStateHandler = null
        this.timelineBoundaryHandler = null
        this.seekHandler = null
        // Seek state is cleared before destroy is called on the manager.
        this.timelineManager?.clearSeekState()
        this.timelineManager?.destroy()
        this.timelineManager = null
    }

    fun refreshTimeline() {
        this.timelineBoundaryHandler?.loadFallbackStream()
    }

    fun seek(seekRequest: SeekRequest) {
        this.seekHandler?.mediateSeek(seekRequest)
    }

    /**
     * Each read returns a new, empty CompositeDisposable, so nothing added to it is kept by this
     * controller.
     */
    override val compositeDisposable: CompositeDisposable get() {
        // NB: This functionality is not being used by the TimelineManagerController.
        return CompositeDisposable()
    }

    /**
     * Sends the lifecycle destroy event to the same teardown used when disabling.
     */
    override fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {
        destroy()
    }
}
