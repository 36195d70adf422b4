/*
 * Builds one PlaybackSession and emits it on the session source, but only when playback resolves
 * successfully and the selected stream has Gemius enabled. It turns the Rx player streams for
 * mute, volume, all player events and playheads into StateFlows in scope that start eagerly. It
 * picks one playhead mapper by stream mode: pdt-based for channels and range-based otherwise. The
 * audio-level and playback-state flows are empty if the exit state has already completed. The
 * audio flow calls start and stop on the app-info helper around its collection.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.gemius.PlaybackSession
import com.veltavo.adtech.gemius.PlaybackState
import com.veltavo.adtech.gemius.Playhead
import com.veltavo.adtech.sdk.playerservices.ActiveRangeSource
import com.veltavo.adtech.sdk.playerservices.PlaybackExitState
import com.veltavo.adtech.sdk.playerservices.PlaybackResolutionState
import com.veltavo.adtech.sdk.playerservices.playbackId
import com.veltavo.player.common.core.PlaybackType
import com.veltavo.player.common.events.MuteStateEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.utils.ApplicationInfoHelper
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.rx2.asFlow
import timber.log.Timber

class StreamSessionCoroutine(
    private val scope: CoroutineScope,
    private val plugin: GemiusPlugin,
    private val appInfo: ApplicationInfoHelper,
    private val screenSize: ScreenSizeProvider,
) : suspend (
        ActiveRangeSource<PlaybackSession>,
        PlayerEvent.ContentMetadataEvent,
        Deferred<PlaybackResolutionState>,
        Deferred<PlaybackExitState>,
        Flow<TimelineUpdatedEvent>,
) -> Unit {
    override suspend fun invoke(
        sessionSource: ActiveRangeSource<PlaybackSession>,
        contentMetadata: PlayerEvent.ContentMetadataEvent,
        playbackResolution: Deferred<PlaybackResolutionState>,
        exitState: Deferred<PlaybackExitState>,
        timelineEvents: Flow<TimelineUpdatedEvent>,
    ) {
        // Launched in scope before the resolution is awaited, so it runs alongside that wait; its
        // nullable result is only awaited near the end.
        val firstFramePlayhead = scope.async(block = FirstFramePlayheadAwaiter(plugin))

        val resolution = playbackResolution.await()

        // Any non-success resolution ends the call, so no session is emitted.
        if (resolution !is PlaybackResolutionState.ResolutionSuccessState) {
            return
        }

        if (!resolution.selectedStream.isGemiusEnabled) {
            Timber.d("Not tracking because Gemius capability was disabled in the playback response.")
            return
        }

        Timber.d("Creating Gemius Stream Session for ${resolution.playbackInfoResolutionEndEvent.playable?.contentId}")

        // Starts with false so that combineLatest below can emit before the first mute change.
        val muteStates = plugin.playerEvents.audioStateChangedObservable
            .observeOn(plugin.schedulerProvider.scheduler())
            .ofType<MuteStateEvent.MuteStateChangeEvent>()
            .map(AudioEventFilter)
            .startWith(false)

        // Volume and mute flag are combined through MuteStateCombiner, and CONFLATED keeps only
        // the newest value when the collector lags.
        val audioLevelChanges = Observable.combineLatest(
            appInfo.volumeChanges(),
            muteStates,
            MuteStateCombiner(),
        )
            .asFlow()
            .buffer(Channel.CONFLATED)

        // PlayheadFetcher relays audio changes until exit, and 100 is the value seen before the
        // first emission.
        val audioLevelState = (if (exitState.isCompleted) emptyFlow() else channelFlow(PlayheadFetcher(audioLevelChanges, exitState)))
            .onStart(FlowStartCollector(appInfo))
            .onCompletion(FlowErrorCollector(appInfo))
            .stateIn(scope, SharingStarted.Eagerly, 100)

        // The resulting Deferred is handed to the session as its range tracker.
        val rangeTracker = scope.async(block = ActiveRangeCoroutine(exitState))

        val streamMode = resolution.selectedStream.streamMode

        // Channels have no timeline to map seek positions against.
        val timelineState: StateFlow<Timeline?>? = if (streamMode != StreamMode.Channel) {
            // Holds the latest timeline, or null until one arrives; the reducer reads it on each
            // seek start.
            EventPlayheadFlow(timelineEvents)
                .stateIn(scope, SharingStarted.Eagerly, null)
        } else {
            null
        }

        // The same mapper feeds the reducer, the playhead state and the initial playhead, so every
        // position shares one base.
        val mapToPlayhead: (PlayheadData) -> Playhead = if (streamMode == StreamMode.Channel) {
            StartPlayheadMapper
        } else {
            EndPlayheadMapper
        }

        // Both positions are zero until plugin.playheads delivers a value.
        val playheadState = RangeFlow(plugin.playheads, mapToPlayhead).stateIn(
            scope,
            SharingStarted.Eagerly,
            Playhead(MediaPosition(0L), MediaPosition(0L)),
        )

        val initialState: PlaybackState = PlaybackState.Init
        // scan emits Init first and then one state per event. distinctUntilChanged drops repeats,
        // such as the prev returned for unhandled events, and UNLIMITED keeps every transition.
        val playbackStateChanges = plugin.playerEvents.allEventsObservable
            .observeOn(plugin.schedulerProvider.scheduler())
            .ofType<PlayerEvent>()
            .scan(initialState, PlayheadReducer(mapToPlayhead, timelineState))
            .distinctUntilChanged()
            .asFlow()
            .buffer(Channel.UNLIMITED)

        // PlaybackStateFetcher relays state changes until exit, starting from Init.
        val playbackFlow = (if (exitState.isCompleted) emptyFlow() else channelFlow(PlaybackStateFetcher(playbackStateChanges, exitState)))
            .stateIn(scope, SharingStarted.Eagerly, initialState)

        // Cold flow: nothing runs until the session collects it, and then the active ranges pass
        // through SessionStateTransform.
        val sessionStateFlow = flow(SessionStateFlowBuilder(sessionSource.activeRanges, SessionStateTransform))

        val type = contentMetadata.contentMetadata.playbackType
        // Only AUTO and CONTINUOUS count as auto-played; any other type gives false.
        val isAutoPlayed = when (type) {
            PlaybackType.AUTO, PlaybackType.CONTINUOUS -> true
            else -> false
        }

        // Suspends until the first-frame task finishes; a null result falls back to zero for both
        // positions.
        val initialPlayhead = firstFramePlayhead.await()
            ?.let(mapToPlayhead)
            ?: run {
                Timber.d("Could not detect initial playhead from FirstFrameRender event. Using 0.")
                Playhead(MediaPosition(0L), MediaPosition(0L))
            }

        // totalContentDuration is read once here, so it is null for channels and whenever no
        // timeline has arrived yet.
        val session = PlaybackSession(
            rangeTracker,
            sessionStateFlow,
            playbackFlow,
            playheadState,
            audioLevelState,
            initialPlayhead,
            streamMode.streamType,
            contentMetadata.playbackId(),
            isAutoPlayed,
            screenSize.size(),
            contentMetadata.contentMetadata.analyticsId,
            timelineState?.value?.totalContentDuration,
            contentMetadata.contentMetadata.channelName,
        )

        // Emitting is the last step, so each early return above leaves the source without a
        // session.
        sessionSource.emit(session)
    }
}
