/*
 * Turns the player's event streams into the shared flows that the ticket stub overlay reads. The
 * ticket stub flow emits Unloaded, waits for playback resolution and, on success, emits a Loaded
 * stream for every timeline update, carrying the first "ticket-stub" non-linear ad if there is
 * one. Overlay visibility and player position or exit state come from separate Rx observables that
 * are turned into flows. All three flows are shared in the overlay scope: playbackState starts
 * lazily with no replay, and the other two start eagerly and replay one value.
 */
package com.veltavo.adtech.sdk.ticketstub.playerservices

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.sdk.compat.services.playbackStartType
import com.veltavo.adtech.sdk.compat.services.streamType
import com.veltavo.adtech.sdk.playerservices.PlaybackResolutionState
import com.veltavo.adtech.sdk.playerservices.clientStreamType
import com.veltavo.adtech.sdk.playerservices.observePlayerFlow
import com.veltavo.adtech.sdk.playerservices.playbackId
import com.veltavo.adtech.sdk.playerservices.wallClock
import com.veltavo.adtech.ticketstub.domain.interactor.PlayerState
import com.veltavo.adtech.ticketstub.domain.interactor.Stream
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubEvent
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubPlayerStateSource
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.timeline.Chapter
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.rx2.asFlow

internal class TicketStubPlayerInteractor(
    playerEvents: PlayerEventObservables,
    overlayScope: CoroutineScope,
    schedulerProvider: SchedulerProvider = SchedulerProvider.create(),
) : TicketStubPlayerStateSource {

    /**
     * Unloaded is emitted before awaiting resolution, so subscribers get it even when resolution
     * fails and nothing else follows.
     */
    private val ticketStubFlow =
        playerEvents.observePlayerFlow<TicketStubEvent>(schedulerProvider.mainThread()) { contentEvent, deferredResolution, timelineFlow ->
            emit(TicketStubEvent.Unloaded)
            val state = deferredResolution.await()

            // Any state other than ResolutionSuccessState ends the block after Unloaded, without
            // collecting the timeline.
            if (state !is PlaybackResolutionState.ResolutionSuccessState) {
                return@observePlayerFlow
            }

            // collect suspends until timelineFlow completes, and each update passes through
            // TicketStubCollector, which emits one Loaded event per update.
            timelineFlow.collect(
                TicketStubCollector(
                    collector = this,
                    playbackInfoResolutionEndEvent = state.playbackInfoResolutionEndEvent,
                    contentEvent = contentEvent,
                    streamInfo = state.selectedStream,
                ),
            )
        }

    /**
     * With Lazily, the upstream starts at the first subscriber and then keeps running in
     * overlayScope; with no replay, a late subscriber misses events that were emitted earlier.
     */
    override val playbackState: SharedFlow<TicketStubEvent> =
        ticketStubFlow.shareIn(
            scope = overlayScope,
            started = SharingStarted.Lazily,
        )

    /**
     * True while the active range is a chapter (content), false in an ad break. Replay of 1 hands
     * the latest value to late subscribers.
     */
    override val overlayVisible: SharedFlow<Boolean> = playerEvents.activeRangeChangeObservable
        .map { it.range is Chapter }
        .distinctUntilChanged()
        .asFlow()
        .shareIn(
            scope = overlayScope,
            started = SharingStarted.Eagerly,
            replay = 1,
        )

    /**
     * A stopped event and a progress event both carry stream and content positions plus wall clock
     * millis, a destroy event becomes ExitingState, and every other event maps to null before
     * toFlaggedItem wraps it.
     */
    private val playerEventMapper: (SessionAware) -> FlaggedItem<PlayerState> = { event ->
        when (event) {
            is PlayerEvent.PlayerStoppedEvent ->
                PlayerState.PlayingState(
                    streamPosition = MediaPosition(event.playhead.streamPlayheadMs),
                    contentPosition = MediaPosition(event.playhead.contentPlayheadMs),
                    wallClock = event.playhead.wallClock().millis,
                )

            is PlaybackProgressEvent ->
                PlayerState.ProgressState(
                    streamPosition = MediaPosition(event.playheadData.streamPlayheadMs),
                    contentPosition = MediaPosition(event.playheadData.contentPlayheadMs),
                    wallClock = event.playheadData.wallClock().millis,
                )

            is LifecycleEvent.OnDestroyEvent -> PlayerState.ExitingState

            else -> null
        }.toFlaggedItem()
    }

    /**
     * Stopped, progress and lifecycle events are merged onto the main thread. distinctUntilChanged
     * drops a state that equals the one just before it. The unlimited buffer lets events queue
     * instead of suspending the Rx source, and replay 1 gives a late subscriber the latest state.
     */
    override val ticketStubEvents: SharedFlow<PlayerState> =
        Observable.merge(
            playerEvents.playbackStateEventsObservable,
            playerEvents.playbackProgressObservable,
            playerEvents.lifecycleEventObservable,
        )
            .observeOn(schedulerProvider.mainThread())
            .map(playerEventMapper)
            // keep only the events that mapped to a player state
            .ofType<FlaggedItem.Present<PlayerState>>()
            .map { it.value }
            .distinctUntilChanged()
            .asFlow()
            .buffer(Channel.UNLIMITED)
            .shareIn(
                scope = overlayScope,
                started = SharingStarted.Eagerly,
                replay = 1,
            )

    /**
     * Holds the per-playback values from resolution and content metadata, so each timeline update
     * needs only the timeline itself.
     */
    private class TicketStubCollector(
        private val collector: FlowCollector<TicketStubEvent>,
        private val playbackInfoResolutionEndEvent: PlayerEvent.PlaybackInfoResolutionEndEvent,
        private val contentEvent: PlayerEvent.ContentMetadataEvent,
        private val streamInfo: StreamInfo,
    ) : FlowCollector<TimelineUpdatedEvent> {
        override suspend fun emit(value: TimelineUpdatedEvent) {
            // Delegates to the outer collector, so Loaded events reach the flow that is built in
            // observePlayerFlow.
            collector.emitTicketStub(value)
        }

        private suspend fun FlowCollector<TicketStubEvent>.emitTicketStub(timelineUpdate: TimelineUpdatedEvent) {
            val data = timelineUpdate.timeline.getData()

            // For nonLinearAdData of [overlay, ticket-stub A, ticket-stub B], only A is used; with
            // no match, the ad is null but Loaded is still emitted.
            val nonLinearAdData =
                data.nonLinearAdData
                    .firstOrNull { it.type == "ticket-stub" }

            // The type already matched, so toAdModel keeps "ticket-stub" as the adType and does
            // not need its fallback.
            val ticketStubAdModel =
                nonLinearAdData?.let {
                    it.toAdModel()
                }

            // clientStreamType is null when the resolution event has no playable.
            val stream =
                Stream(
                    ticketStubAd = ticketStubAdModel,
                    playbackId = playbackInfoResolutionEndEvent.playbackId(),
                    playbackStartType = contentEvent.contentMetadata.playbackStartType(),
                    videoId = contentEvent.contentMetadata.id,
                    streamType = streamInfo.streamType(),
                    streamProviderSessionId = data.streamProviderSessionId,
                    clientStreamType = playbackInfoResolutionEndEvent.playable?.clientStreamType(),
                )

            // Every timeline update emits a new Loaded, even when the ad has not changed.
            emit(
                TicketStubEvent.Loaded(
                    stream = stream,
                ),
            )
        }
    }
}
