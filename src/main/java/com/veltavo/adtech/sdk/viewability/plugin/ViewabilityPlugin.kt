/*
 * Forwards one player's events to a ViewabilityTracker, wiring five subscriptions in init that
 * share one CompositeDisposable. Active range changes schedule impressions for a LinearAd and
 * reset the tracker for any other range. Errors and completion go through handlePlaybackEvent, and
 * progress becomes playhead updates. Player exit sends not-viewable requests. An OnDestroyEvent
 * runs deinitialize, which ends every subscription.
 */
package com.veltavo.adtech.sdk.viewability.plugin

import com.veltavo.adtech.sdk.playerservices.playerExitingObservable
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.plugin.PlayerPlugin
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

class ViewabilityPlayerPlugin(
    playerEvents: PlayerEventObservables,
    viewAbilityInteractor: ViewabilityTracker,
) : PlayerPlugin {

    override val pluginName = "ViewabilityPlugin"

    override val pluginVersion = "1.0.0"

    private val interactor = viewAbilityInteractor

    private val disposables = CompositeDisposable()

    init {
        Timber.d("Viewability: ViewabilityPlugin has been initialized")
        // Mapping to the Range before distinctUntilChanged means repeated events carrying an equal
        // range do not reschedule or reset; only a change of range reaches the tracker.
        playerEvents.activeRangeChangeObservable
            .map { RangeExtractor(it) }
            .distinctUntilChanged()
            .subscribe { range ->
                if (range is LinearAd) {
                    interactor.scheduleImpressions(range)
                } else {
                    // Any range that is not a LinearAd clears the tracker.
                    interactor.reset()
                }
            }
            .addTo(disposables)

        playerEvents.playbackStateEventsObservable
            .distinctUntilChanged()
            .subscribe {
                handlePlaybackEvent(it)
            }
            .addTo(disposables)

        playerEvents.playbackProgressObservable
            .distinctUntilChanged()
            .subscribe {
                interactor.onPlayheadUpdate(it)
            }
            .addTo(disposables)

        playerEvents.lifecycleEventObservable
            .ofType(LifecycleEvent.OnDestroyEvent::class.java)
            .distinctUntilChanged()
            .subscribe {
                deinitialize()
            }.addTo(disposables)

        playerEvents.playerExitingObservable()
            .distinctUntilChanged()
            .subscribe {
                interactor.sendNotViewableRequests()
            }.addTo(disposables)
    }

    private fun deinitialize() {
        interactor.sendNotViewableRequests()
        interactor.reset()
        Timber.d("Viewability: ViewabilityPlugin has been deinitialized")
        // This runs inside the OnDestroyEvent subscription. Disposing the composite also ends that
        // subscription, so no later event from any stream reaches the interactor.
        disposables.dispose()
    }

    /**
     * Only ErrorEvent and PlayerCompletedEvent act. Every other playback event is ignored.
     */
    fun handlePlaybackEvent(event: PlayerEvent) {
        when (event) {
            is PlayerEvent.ErrorEvent -> {
                interactor.onPlayerError(event)
            }
            is PlayerEvent.PlayerCompletedEvent -> {
                interactor.reset()
            }
            else -> Unit
        }
    }

    /**
     * Extracts the Range from an ActiveRangeChangeEvent.
     */
    private object RangeExtractor :
        (ActiveRangeChangeEvent) -> Range {
        override fun invoke(event: ActiveRangeChangeEvent): Range {
            return event.range
        }
    }
}
