/*
 * Turns a flow of playback sessions into tracking hits. Each session is followed from its stream
 * start, through its changing content and ad materials, to its end. Every hit is built by the hit
 * factory and sent through the API adapter in its own coroutine. mergeStreams runs one session at
 * a time, and runHeartbeats uses collectLatest, so each new material or the end cancels the loop
 * of the one before. The content and ad loops turn playback state changes into hits and repeat a
 * continue hit at a fixed interval while nothing else happens, all sharing one SessionState whose
 * flags and last positions decide the next hit and its distance.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.network.NetworkClient
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * continueInterval, read through millis, is the wait before each repeated continue hit;
 * ioDispatcher backs the scope that sends hits.
 */
class GemiusSessionTracker(
    private val hitFactory: HitFactory,
    private val apiAdapter: GemiusApiAdapter,
    private val continueInterval: Duration = Duration(240000L),
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Builds the default hit factory from the identifiers and an adapter bound to their
     * playbackId.
     */
    constructor(config: GemiusIdentifiers, apiFactory: NetworkClient) :
        this(GemiusHitFactory(config), GemiusApiAdapterImpl(config.playbackId, apiFactory))

    /**
     * Each hit is sent in its own coroutine on this scope, so sendHit returns without waiting for
     * the network call.
     */
    private val scope = CoroutineScope(ioDispatcher)

    /**
     * Mutable per-session state shared by all loops of one session; snapback marks a seek out of
     * an ad, after which that ad's Play hits and its Complete on the next material change are
     * skipped.
     */
    private class SessionState(
        val stream: PlaybackSession,
        var material: ActiveMaterial? = null,
        var programStarted: Boolean = false,
        var contentStarted: Boolean = false,
        var snapback: Boolean = false,
        var transmissionStartTime: MediaPosition? = null,
        var lastContentPosition: MediaPosition? = null,
        var lastSpotPosition: MediaPosition? = null
    ) {
        // Taken when the state is built, that is when the session starts, and passed to every hit.
        val startDate: Date = Date()

        val playheadFlow: StateFlow<PlaybackState>
            get() = stream.playbackState
    }

    /**
     * Items handled in runHeartbeats: Initializing comes first, then one ActiveMaterial per
     * distinct material, then Closing once the stream has ended.
     */
    private sealed class MaterialState {
        data object Initializing : MaterialState()

        data class ActiveMaterial(val materialType: com.veltavo.adtech.gemius.ActiveMaterial) : MaterialState()

        data class Closing(val end: StreamStatus) : MaterialState()
    }

    /**
     * Position inside the ad: a stream position of 130000 with an ad offset of 120000 gives 10000.
     */
    private fun calcPosition(ad: ActiveMaterial.Ad, playhead: Playhead): MediaPosition =
        MediaPosition(0L) + (playhead.streamPosition - ad.offset)

    /**
     * Suspends until the state is neither Seeked nor Init; with the StateFlow passed here, a
     * matching current value returns at once.
     */
    private suspend fun awaitPlaying(flow: Flow<PlaybackState>) =
        flow.first { it !is PlaybackState.Seeked && it !is PlaybackState.Init }

    /**
     * Suspends until playback leaves Playing and Init, for example on Paused, Buffering or Seeked.
     */
    private suspend fun awaitNotPaused(flow: Flow<PlaybackState>) =
        flow.first { it !is PlaybackState.Playing && it !is PlaybackState.Init }

    /**
     * Non-VOD streams report the stream position, VOD the position inside the content.
     */
    private fun getContentPosition(stream: PlaybackSession): MediaPosition =
        if (stream.streamForm == StreamForm.VOD)
            stream.playhead.value.contentPosition
        else
            stream.playhead.value.streamPosition

    /**
     * Distance from the previous positioned hit of the same kind: a Play at 25000 after a content
     * hit at 10000 gives 15000. Without a previous position the result is zero, and non-positioned
     * hits get zero. A Seek is measured from its origin, not its target.
     */
    private fun calcHitPosition(
        session: SessionState,
        hitType: HitCategory,
        ad: ActiveMaterial.Ad?
    ): Duration = when (hitType) {
        is PositionedEvent -> (if (hitType is Seek) hitType.origin else hitType.offset)
            .let { pos ->
                when {
                    ad != null -> pos - (session.lastSpotPosition ?: pos)
                    else -> pos - (session.lastContentPosition ?: pos)
                }
            }
        else -> Duration(0L)
    }

    private fun sendHit(session: SessionState, hitType: HitCategory, ad: ActiveMaterial.Ad? = null) {
        val hitPosition = calcHitPosition(session, hitType, ad)

        // Runs after the distance is taken: a spot event clears the ad anchor, ad hits move it, a
        // content Seek clears the content anchor so the next content hit counts from zero, and
        // other content hits move it.
        when (hitType) {
            is StreamSpotEvent -> session.lastSpotPosition = null
            is PositionedEvent -> when {
                ad != null -> session.lastSpotPosition = hitType.offset
                hitType is Seek -> session.lastContentPosition = null
                else -> session.lastContentPosition = hitType.offset
            }
            else -> Unit
        }
        val hit = hitFactory.createHit(
            hitType,
            session.stream,
            session.startDate,
            hitPosition,
            ad
        )
        scope.launch { apiAdapter.sendHit(hit) }
    }

    /**
     * A completed stream gets Complete then Close, an unloaded one Unload, any other end Close,
     * all at the current content position.
     */
    private fun applyEnd(session: SessionState, end: StreamStatus) {
        when (end) {
            is StreamStatus.StreamCompleteState -> {
                sendHit(session, CompleteEvent(getContentPosition(session.stream)))
                sendHit(session, CloseEvent(getContentPosition(session.stream)))
            }
            is StreamStatus.UnloadedState -> sendHit(session, UnloadEvent(getContentPosition(session.stream)))
            else -> sendHit(session, CloseEvent(getContentPosition(session.stream)))
        }
    }

    private suspend fun processMaterial(session: SessionState, ad: ActiveMaterial.Ad) {
        // Sent with the ad, which clears lastSpotPosition so the ad's first hit has zero distance.
        sendHit(session, StreamSpotEvent(ad), ad)
        awaitPlaying(session.playheadFlow)
        flow<HitCategory> {
            // Only the first hit of a session is ProgramStart; later materials open with Start.
            if (session.programStarted) {
                emit(Start(MediaPosition(0L)))
            } else {
                emit(ProgramStart(MediaPosition(0L)))
                session.programStarted = true
            }
            // Start keeps its continue loop until playback first leaves Playing; only then are
            // state changes turned into hits.
            awaitNotPaused(session.playheadFlow)
            session.playheadFlow.collect { h ->
                val pos = calcPosition(ad, h.playhead)
                when (h) {
                    is PlaybackState.Playing -> {
                        // After a seek out of the ad, further playing is not reported as Play for
                        // this ad.
                        if (session.snapback) {
                            return@collect
                        }
                        emit(Play(pos))
                    }
                    is PlaybackState.Paused -> emit(Pause(pos))
                    is PlaybackState.Buffering -> emit(BufferingEvent(pos))
                    is PlaybackState.Seeked -> {
                        // A seek during an ad ends it: Complete at the full ad duration, then the
                        // Seek, which collectLatest below sends without the ad so it counts
                        // against content positions.
                        emit(CompleteEvent(MediaPosition(ad.duration.millis)))
                        session.snapback = true
                        emit(Seek(h.playhead.contentPosition, h.origin.contentPosition))
                    }
                    else -> {
                    }
                }
            }
        }.collectLatest { hit ->
            when (hit) {
                is Seek -> sendHit(session, hit)
                else -> sendHit(session, hit, ad)
            }
            // Keeps sending continue hits until the next hit replaces this block
            delay(continueInterval.millis)
            while (true) {
                // Continue hits use the live playhead, not the position of the hit they follow.
                sendHit(session, ContinueEvent(calcPosition(ad, session.stream.playhead.value)), ad)
                delay(continueInterval.millis)
            }
        }
    }

    /**
     * Content loop, shaped like processMaterial but with content positions and without snapback.
     */
    private suspend fun runSession(session: SessionState) {
        awaitPlaying(session.playheadFlow)
        flow<HitCategory> {
            // On return to content after an ad, Start is sent if content has not begun or was
            // reset by a Stop, Play only if already playing, else nothing until the next state.
            if (session.programStarted) {
                if (!session.contentStarted) {
                    emit(Start(getContentPosition(session.stream)))
                    session.contentStarted = true
                } else if (session.playheadFlow.value is PlaybackState.Playing) {
                    emit(Play(getContentPosition(session.stream)))
                }
            } else {
                emit(ProgramStart(getContentPosition(session.stream)))
                session.programStarted = true
                session.contentStarted = true
            }
            awaitNotPaused(session.playheadFlow)
            session.playheadFlow.collect { h ->
                when (h) {
                    is PlaybackState.Playing -> {
                        if (!session.contentStarted) {
                            emit(Start(h.playhead.contentPosition))
                            session.contentStarted = true
                        } else emit(Play(h.playhead.contentPosition))
                    }
                    is PlaybackState.Seeked -> {
                        // A seek to under 50 is reported as Stop at the origin; clearing
                        // contentStarted makes the next Playing send Start instead of Play.
                        if (h.playhead.contentPosition < MediaPosition(50L)) {
                            emit(Stop(h.origin.contentPosition))
                            session.contentStarted = false
                        } else {
                            emit(Seek(h.playhead.contentPosition, h.origin.contentPosition))
                        }
                    }
                    is PlaybackState.Paused -> emit(Pause(h.playhead.contentPosition))
                    is PlaybackState.Buffering -> emit(BufferingEvent(h.playhead.contentPosition))
                    else -> {
                    }
                }
            }
        }.collectLatest { hit ->
            sendHit(session, hit)
            // Keeps sending continue hits until the next hit replaces this block
            delay(continueInterval.millis)
            while (true) {
                sendHit(session, ContinueEvent(getContentPosition(session.stream)))
                delay(continueInterval.millis)
            }
        }
    }

    /**
     * Runs only while the session is Initializing, since the first material or the end cancels it;
     * seeks before any material are reported here.
     */
    private suspend fun observeEnd(session: SessionState) {
        if (session.stream.streamForm != StreamForm.VOD) {
            // Only non-VOD streams record where the transmission began.
            session.transmissionStartTime = getContentPosition(session.stream)
        }
        session.playheadFlow.filterIsInstance<PlaybackState.Seeked>().collect { e ->
            val trigger = e.playhead.contentPosition
            // A seek before the program started first opens the program, at the seek's origin.
            if (!session.programStarted) {
                sendHit(session, ProgramStart(e.origin.contentPosition))
                session.programStarted = true
                session.contentStarted = true
            }
            sendHit(session, Seek(trigger, e.origin.contentPosition))
        }
    }

    private suspend fun runHeartbeats(session: SessionState) {
        // Sent once per session, before any material.
        sendHit(session, StreamStartEvent)
        val materials = session.stream.activeMaterial
            .map { MaterialState.ActiveMaterial(it) }
            .distinctUntilChanged()
        val ended = session.stream.ended
        // Material changes until the stream has ended
        val merged: Flow<MaterialState> =
            if (ended.isCompleted) emptyFlow()
            else channelFlow {
                // Closing the channel when ended completes ends merged and so triggers the Closing
                // item; sends that race with the close are dropped.
                launch {
                    ended.join()
                    close()
                }
                materials.collect {
                    try {
                        send(it)
                    } catch (e: ClosedSendChannelException) {
                    }
                }
            }
        // With collectLatest, each item cancels the handler of the previous one, so a running
        // content or ad loop stops on a material change or at the end.
        merged
            .onStart { emit(MaterialState.Initializing) }
            .onCompletion { emit(MaterialState.Closing(ended.await())) }
            .collectLatest { state ->
                val prevState = session.material
                session.material = (state as? MaterialState.ActiveMaterial)?.materialType
                when (state) {
                    is MaterialState.Initializing -> observeEnd(session)
                    is MaterialState.ActiveMaterial -> {
                        when {
                            // An ad left normally gets Complete at its full duration, which after
                            // a snapback was already sent; leaving content sends Break.
                            prevState is ActiveMaterial.Ad && !session.snapback ->
                                sendHit(session, CompleteEvent(MediaPosition(prevState.duration.millis)), prevState)
                            prevState is ActiveMaterial.Content ->
                                sendHit(session, BreakEvent(getContentPosition(session.stream)))
                        }
                        // Reset per material so snapback only covers the ad in which the seek
                        // happened.
                        session.snapback = false
                        when (val materialType = state.materialType) {
                            is ActiveMaterial.Content -> runSession(session)
                            is ActiveMaterial.Ad -> processMaterial(session, materialType)
                        }
                    }
                    is MaterialState.Closing -> {
                        val end = state.end
                        // Only a completed stream completes an ad still running; other ends only
                        // close.
                        if (end is StreamStatus.StreamCompleteState && prevState is ActiveMaterial.Ad) {
                            sendHit(session, CompleteEvent(MediaPosition(prevState.duration.millis)), prevState)
                        }
                        applyEnd(session, end)
                    }
                }
            }
    }

    /**
     * Suspends until streams completes; each new stream cancels runHeartbeats of the previous one.
     */
    suspend fun mergeStreams(streams: Flow<PlaybackSession>) = coroutineScope {
        var activeSession: SessionState? = null
        // A new stream cancels the running session, which is closed first
        streams.collectLatest { stream ->
            activeSession?.let { session ->
                sendHit(session, CloseEvent(getContentPosition(session.stream)))
            }
            val session = SessionState(stream)
            activeSession = session
            runHeartbeats(session)
            // Cleared after a normal end, so a session that already sent its own closing hits gets
            // no second Close when the next stream arrives.
            activeSession = null
        }
    }
}
