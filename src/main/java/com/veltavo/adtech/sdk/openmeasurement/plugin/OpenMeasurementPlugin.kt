/*
 * Sends Open Measurement events for each playable to the tracker, but only when tracking is
 * allowed for that playable. The init block starts the tracker and the application-info helper. It
 * then waits for each playback-info resolution-end event, pairs it with a session from
 * sessionObservable, and asks the CapabilityChecker whether IAB_OM tracking is permitted. If it
 * is, six ad event streams are merged and fed into the tracker's observer. On destroy, the tracker
 * and helper are torn down.
 */
package com.veltavo.adtech.sdk.openmeasurement.plugin

import android.content.Context
import com.veltavo.adtech.common.extensions.withLatestPair
import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.sdk.openmeasurement.adapter.OpenMeasurementTracker
import com.veltavo.adtech.sdk.openmeasurement.observables.adRangeEvents
import com.veltavo.adtech.sdk.openmeasurement.observables.controlAdEvents
import com.veltavo.adtech.sdk.openmeasurement.observables.overlayAdEvents
import com.veltavo.adtech.sdk.openmeasurement.observables.playbackStateAdEvents
import com.veltavo.adtech.sdk.openmeasurement.observables.uiAdEvents
import com.veltavo.adtech.sdk.openmeasurement.observables.volumeAdEvents
import com.veltavo.adtech.sdk.playerservices.playableCapabilities
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.utils.ApplicationInfoHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class OpenMeasurementPlugin(
    context: Context,
    openMeasurementAdapter: OpenMeasurementTracker,
    playerEvents: PlayerEventObservables,
    overlayEvents: OverlayEventsProvider,
    sessionObservable: Observable<SessionMetadata>,
    userTrackingUseCase: CapabilityChecker
) : PlayerPlugin {
    override val pluginName: String = "OpenMeasurementPlugin"
    override val pluginVersion = "1.0.0"

    /**
     * Holds the lifecycle subscription so that the destroy handler can dispose it.
     */
    private val disposables = CompositeDisposable()

    init {
        val applicationInfoHelper = ApplicationInfoHelper(context)

        // Both collaborators are started before any subscription, so events can reach a running
        // tracker and volume readings are available.
        openMeasurementAdapter.start()

        applicationInfoHelper.start()

        // On OnDestroyEvent, the tracker is released and the helper stopped before the disposables
        // are cleared. Disposing here also ends this lifecycle subscription itself.
        playerEvents.lifecycleEventObservable.subscribe { lifecycleEvent ->
            if (lifecycleEvent is LifecycleEvent.OnDestroyEvent) {
                openMeasurementAdapter.release()
                applicationInfoHelper.stop()

                onLifecycleRelease()
            }
        }.addTo(disposables)

        val adResolutionEndObservable = playerEvents.playbackStateEventsObservable
            .ofType(PlaybackStateEvent.PlaybackInfoResolutionEndEvent::class.java)

        // switchMap disposes the previous playable's merged streams whenever a new resolution-end
        // event arrives, so the tracker only ever receives events for the current playable.
        adResolutionEndObservable
            .withLatestPair(sessionObservable)
            .switchMap { (infoResolutionEndEvent, session) ->
                if (userTrackingUseCase.isCapabilityAllowed(
                        session,
                        AdCapability.IAB_OM,
                        infoResolutionEndEvent
                            .playable
                            .playableCapabilities()
                    )
                ) {
                    // The volume events come from the applicationInfoHelper started above, while
                    // the other five streams are built from player or overlay events.
                    Observable.merge(
                        listOf(
                            adRangeEvents(playerEvents),
                            playbackStateAdEvents(playerEvents),
                            uiAdEvents(playerEvents),
                            overlayAdEvents(overlayEvents),
                            volumeAdEvents(applicationInfoHelper),
                            controlAdEvents(playerEvents.uiEventObservable)
                        )
                    )
                } else {
                    // Emitting nothing still makes switchMap drop the previous playable's streams,
                    // so tracking stops for a disallowed playable.
                    Observable.empty()
                }
            }.subscribe(openMeasurementAdapter.eventObserver())
    }

    private fun onLifecycleRelease() {
        disposables.dispose()
    }

    companion object
}
