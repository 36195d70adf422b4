/*
 * Bridges three cast sources into one stream of CastEvents. start subscribes to the cast state,
 * session and remote player streams, then starts the session handler. Session events start and
 * stop the remote player status handler and the receiver channel, and each remote player event is
 * mapped to exactly one CastEvent. All output goes through a PublishSubject, so subscribers see
 * only events emitted after they subscribe.
 */
package com.veltavo.player.cast

import com.veltavo.player.cast.ads.toCastAdBreak
import com.veltavo.player.cast.channel.CastChannelHandler
import com.veltavo.player.cast.data.getLastCastPositionMs
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.events.CastEventsObserver
import com.veltavo.player.cast.receiver.RemotePlayerEvent
import com.veltavo.player.cast.receiver.RemotePlayerStatusHandler
import com.veltavo.player.cast.session.CastSessionEvent
import com.veltavo.player.cast.session.CastSessionEventHandler
import com.veltavo.player.cast.state.CastState
import com.veltavo.player.cast.state.CastStateHandler
import com.veltavo.player.cast.utils.log.CLogger
import com.google.android.gms.cast.framework.SessionManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

/**
 * Listens to cast state, cast session and remote player events and republishes them as [CastEvent]s.
 */
internal class CastEventsCoordinator(
    private val castStateHandler: CastStateHandler,
    private val castSessionEventHandler: CastSessionEventHandler,
    private val remotePlayerStatusHandler: RemotePlayerStatusHandler,
    private val castChannelHandler: CastChannelHandler,
    private val sessionManager: SessionManager
) : CastEventsObserver {

    private val compositeDisposable = CompositeDisposable()
    /**
     * A PublishSubject replays nothing, so a consumer that subscribes late misses session start
     * events already emitted.
     */
    private val castEventSubject: PublishSubject<CastEvent> = PublishSubject.create()

    /**
     * Updated from the cast state stream and stays Unknown until the first state arrives.
     */
    private var lastCastState: CastState = CastState.Unknown

    internal fun onCastSessionEvent(castSessionEvent: CastSessionEvent) {
        CLogger.d("onCastSessionEvent: $castSessionEvent")
        // Session events other than Started, Ended and PlaybackStart are ignored.
        when (castSessionEvent) {
            is CastSessionEvent.Started -> {
                onCastSessionStarted(castSessionEvent)
            }
            is CastSessionEvent.Ended -> {
                onCastSessionTerminated(castSessionEvent)
            }
            is CastSessionEvent.PlaybackStart -> {
                onPlaybackStarted()
            }
            else -> {}
        }
    }

    private fun onCastSessionStarted(sessionEvent: CastSessionEvent.Started) {
        // The remote player status handler starts first. CastSessionStarted and then
        // CastPlaybackSessionStart are emitted with the same device name, and the receiver channel
        // is registered last.
        remotePlayerStatusHandler.start()
        castEventSubject.onNext(CastEvent.CastSessionStarted(sessionEvent.deviceName))
        castEventSubject.onNext(CastEvent.CastPlaybackSessionStart(sessionEvent.deviceName))
        castChannelHandler.registerToReceiver()
    }

    private fun onCastSessionTerminated(sessionEvent: CastSessionEvent.Ended) {
        remotePlayerStatusHandler.stop()
        // The terminated event carries the last cast position, derived from the session's
        // interrupted content type.
        castEventSubject.onNext(
            CastEvent.CastSessionTerminated(
                interruptedContentPositionMs = sessionEvent.interruptedContentType.getLastCastPositionMs()
            )
        )

        // Mirrors the registerToReceiver call made when the session starts.
        castChannelHandler.unregisterFromReceiver()
    }

    internal fun onCastStateChanged(castState: CastState) {
        CLogger.d("onCastStateChanged: $castState")
        lastCastState = castState
    }

    private fun onPlaybackStarted() {
        remotePlayerStatusHandler.start()
        val session = sessionManager.currentCastSession
        // With no current session or device, the event is still emitted, with an empty device
        // name.
        val deviceName = session?.castDevice?.friendlyName ?: ""
        castEventSubject.onNext(CastEvent.CastPlaybackSessionStart(deviceName))
    }

    @Suppress("ComplexMethod")
    internal fun onRemotePlayerEvent(remotePlayerEvent: RemotePlayerEvent) {
        CLogger.v("DiscoPlayer- onRemotePlayerEvent: $remotePlayerEvent")
        // The when is used as an expression with no else branch, so any new RemotePlayerEvent
        // subtype must be mapped here before the code compiles.
        val castEvent = when (remotePlayerEvent) {
            is RemotePlayerEvent.Loading -> CastEvent.CastPlaybackLoading(remotePlayerEvent.contentId)
            is RemotePlayerEvent.Buffering -> CastEvent.CastPlaybackBuffering
            is RemotePlayerEvent.Playing -> CastEvent.CastPlaybackPlaying(
                remotePlayerEvent.adBreaks.map { mediaInfoAdBreak ->
                    mediaInfoAdBreak.toCastAdBreak()
                }
            )
            is RemotePlayerEvent.Paused -> CastEvent.CastPlaybackPaused
            is RemotePlayerEvent.Finished -> CastEvent.CastIdleFinished
            is RemotePlayerEvent.ProgressChanged -> CastEvent.CastPlaybackPositionUpdated(
                remotePlayerEvent.progressMs,
                remotePlayerEvent.durationMs
            )
            is RemotePlayerEvent.PlaybackCompleted -> CastEvent.CastPlaybackCompleted
            is RemotePlayerEvent.Error -> CastEvent.CastReceiverError
        }
        castEventSubject.onNext(castEvent)
    }

    override fun observeCastEvents(): Observable<CastEvent> {
        return castEventSubject
    }

    /**
     * Returns the handler's stream directly, so state changes never pass through castEventSubject.
     */
    override fun observeCastState(): Observable<CastState> {
        return castStateHandler.observe()
    }

    fun start() {
        // Calling stop first disposes any earlier subscriptions, so repeated start calls do not
        // deliver each event twice.
        stop()
        castStateHandler.observe()
            .subscribe(::onCastStateChanged)
            .addTo(compositeDisposable)

        castSessionEventHandler.observe()
            .subscribe(::onCastSessionEvent)
            .addTo(compositeDisposable)

        remotePlayerStatusHandler.observe()
            .subscribe(::onRemotePlayerEvent)
            .addTo(compositeDisposable)

        // The session handler is started only after all three subscriptions are in place.
        castSessionEventHandler.start()
    }

    fun stop() {
        castSessionEventHandler.stop()
        remotePlayerStatusHandler.stop()
        // clear disposes the subscriptions but keeps the container usable, so a later start can
        // subscribe again.
        compositeDisposable.clear()
    }
}
