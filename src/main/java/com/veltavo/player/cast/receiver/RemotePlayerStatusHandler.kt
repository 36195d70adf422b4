/*
 * Turns the Cast remote media client's status callbacks and progress ticks into one stream of
 * player events. start() first clears any earlier subscriptions and listener registrations. It
 * then routes status updates through onRemotePlayerStatusChanged, which maps the client's player
 * state and idle reason to events, and combines position and duration from progress ticks into
 * ProgressChanged events. For live streams a timer builds a growing duration instead. The progress
 * path and the state handler share contentCompleted and currentContentId, so an item that reached
 * its end is reported as completed when the next item loads.
 */
package com.veltavo.player.cast.receiver

import com.veltavo.player.cast.receiver.RemotePlayerEvent.Buffering
import com.veltavo.player.cast.receiver.RemotePlayerEvent.Error
import com.veltavo.player.cast.receiver.RemotePlayerEvent.Finished
import com.veltavo.player.cast.receiver.RemotePlayerEvent.Loading
import com.veltavo.player.cast.receiver.RemotePlayerEvent.Paused
import com.veltavo.player.cast.receiver.RemotePlayerEvent.PlaybackCompleted
import com.veltavo.player.cast.receiver.RemotePlayerEvent.Playing
import com.veltavo.player.cast.receiver.RemotePlayerEvent.ProgressChanged
import com.veltavo.player.cast.utils.log.CLogger
import com.google.android.gms.cast.MediaStatus.IDLE_REASON_ERROR
import com.google.android.gms.cast.MediaStatus.IDLE_REASON_FINISHED
import com.google.android.gms.cast.MediaStatus.IDLE_REASON_NONE
import com.google.android.gms.cast.MediaStatus.PLAYER_STATE_BUFFERING
import com.google.android.gms.cast.MediaStatus.PLAYER_STATE_IDLE
import com.google.android.gms.cast.MediaStatus.PLAYER_STATE_LOADING
import com.google.android.gms.cast.MediaStatus.PLAYER_STATE_PAUSED
import com.google.android.gms.cast.MediaStatus.PLAYER_STATE_PLAYING
import com.google.android.gms.cast.framework.SessionManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

/**
 * Handles chromecast receiver status updates.
 */
class RemotePlayerStatusHandler(
        private val sessionManager: SessionManager,
        private val remoteMediaClientListener: RemoteMediaClientListener,
        private val remotePlayerProgressListener: RemotePlayerProgressListener
) {

    /**
     * Takes the position in ms from every progress tick, live or not, and feeds both the
     * ProgressChanged combination and the live-duration timer.
     */
    private val positionSubject: PublishSubject<Long> = PublishSubject.create()
    /**
     * Fed by progress ticks for non-live content and by the interval timer for live content;
     * combineLatest emits nothing until this and positionSubject have each emitted once.
     */
    private val durationSubject: PublishSubject<Long> = PublishSubject.create()
    /**
     * Read through observe(), which drops an event equal to the one just before it, so repeated
     * Buffering or Paused updates reach subscribers once.
     */
    private val remotePlayerEventSubject: PublishSubject<RemotePlayerEvent> = PublishSubject.create()
    /**
     * Receives every status, not just StatusUpdated, but only while a session with a remote media
     * client exists.
     */
    private val metadataEventSubject: PublishSubject<RemotePlayerStatus> = PublishSubject.create()

    /**
     * Cleared rather than disposed, so start() can add new subscriptions after stop() or a
     * previous start().
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Id last announced by Loading; reset to null on an idle state with no reason, so the same
     * item loading again emits Loading again.
     */
    private var currentContentId: String? = null
    /**
     * Set by the progress path near the end of non-live content; cleared when the receiver reports
     * finished or when the next item's load reports it.
     */
    private var contentCompleted: Boolean = false

    fun observe(): Observable<RemotePlayerEvent> = remotePlayerEventSubject.distinctUntilChanged()
    fun observeMetadataEvents(): Observable<RemotePlayerStatus> = metadataEventSubject

    /**
     * Counts as complete within the last 2000 ms. With duration 60000, progress 58000 gives true
     * and 57999 gives false. Zero or negative values never count.
     */
    private fun contentCompleted(progressMs: Long, durationMs: Long) = progressMs > 0 && durationMs > 0 && progressMs >= durationMs - 2000

    /**
     * False when there is no session or no remote media client.
     */
    private fun isLiveStream() = sessionManager.currentCastSession?.remoteMediaClient?.isLiveStream ?: false
    private fun mergePositionDuration() = BiFunction<Long, Long, Pair<Long, Long>> { position: Long, duration: Long -> Pair(position, duration) }

    /**
     * Only StatusUpdated is turned into player events; other statuses go to the metadata stream
     * only.
     */
    internal fun onRemotePlayerStatusChanged(status: RemotePlayerStatus) {
        sessionManager.currentCastSession?.remoteMediaClient?.let { remoteMediaClient ->
            metadataEventSubject.onNext(status)

            CLogger.d("DiscoPlayer- OnRemotePlayerStatusChanged - $status")
            if (status == RemotePlayerStatus.StatusUpdated) {
                CLogger.d("DiscoPlayer StatusUpdated - ${remoteMediaClient.playerState} - ${remoteMediaClient.hasMediaSession()}")

                when (remoteMediaClient.playerState) {
                    PLAYER_STATE_BUFFERING -> {
                        remotePlayerEventSubject.onNext(Buffering)
                    }
                    PLAYER_STATE_PLAYING -> {
                        // Falls back to an empty list when the client has no media info.
                        val remoteAdBreaks = remoteMediaClient.mediaInfo?.adBreaks ?: emptyList()
                        remotePlayerEventSubject.onNext(Playing(remoteAdBreaks))

                        CLogger.d("DiscoPlayer- PLAYER_STATE_PLAYING - remoteAdBreaks: ${remoteAdBreaks.size}")
                        remoteAdBreaks.forEach {
                            CLogger.d("DiscoPlayer- AdBreak id: ${it.id}, pos: ${it.playbackPositionInMs}, duration: ${it.durationInMs}")
                        }
                    }
                    PLAYER_STATE_PAUSED -> {
                        remotePlayerEventSubject.onNext(Paused)
                    }
                    PLAYER_STATE_LOADING -> {
                        val newContentId = remoteMediaClient.mediaInfo?.contentId ?: ""
                        CLogger.d("DiscoPlayer- PLAYER_STATE_LOADING - newContentId: $newContentId currentContentId: $currentContentId")
                        onStateLoading(newContentId)
                    }
                    PLAYER_STATE_IDLE -> {
                        when (remoteMediaClient.idleReason) {
                            // The flag is cleared first so that a following load of another item
                            // does not report PlaybackCompleted a second time; PlaybackCompleted
                            // is always emitted before Finished.
                            IDLE_REASON_FINISHED -> {
                                contentCompleted = false
                                remotePlayerEventSubject.onNext(PlaybackCompleted)
                                remotePlayerEventSubject.onNext(Finished)
                            }
                            IDLE_REASON_ERROR -> {
                                CLogger.d("DiscoPlayer- Cast receiver error.")
                                remotePlayerEventSubject.onNext(Error)
                            }
                            IDLE_REASON_NONE -> {
                                currentContentId = null
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when the id changes, so repeated LOADING states for one item emit a single
     * Loading. If the previous item had reached its last two seconds, PlaybackCompleted is emitted
     * before Loading for the new item.
     */
    private fun onStateLoading(newContentId: String) {
        CLogger.d("DiscoPlayer- onStateLoading newContentId: $newContentId videoCompleted: ${contentCompleted}")

        if(currentContentId != newContentId){

            if(contentCompleted){
                contentCompleted = false
                remotePlayerEventSubject.onNext(PlaybackCompleted)
            }

            currentContentId = newContentId
            remotePlayerEventSubject.onNext(Loading(newContentId))
        }
    }

    /**
     * Detaches both listeners from whatever client is current at call time; with no session, only
     * the subscriptions are cleared.
     */
    private fun stopListening() {
        compositeDisposable.clear()

        CLogger.d("Unregistered RemoteMediaClient StatusListener")
        sessionManager.currentCastSession?.remoteMediaClient?.unregisterCallback(remoteMediaClientListener)

        sessionManager.currentCastSession?.remoteMediaClient?.removeProgressListener(remotePlayerProgressListener)
    }

    /**
     * Calling stopListening first keeps repeated start() calls from stacking subscriptions or
     * registering the listeners twice on the current client.
     */
    fun start() {
        stopListening()

        // These subscriptions are made before the listeners are registered with the client further
        // down.
        remoteMediaClientListener.listen()
                .subscribeBy(onNext = { onRemotePlayerStatusChanged(status = it) })
                .addTo(compositeDisposable)

        Observable
                .combineLatest(positionSubject, durationSubject, mergePositionDuration())
                .subscribe { durationState ->
                    remotePlayerEventSubject.onNext(ProgressChanged(position = durationState.first, duration = durationState.second))
                }
                .addTo(compositeDisposable)

        remotePlayerProgressListener.listen()
                .subscribe { progressState ->
                    positionSubject.onNext(progressState.progressMs)

                    // Live streams skip the reported duration and the completion check; their
                    // duration comes from the timer below instead. Negative durations are never
                    // forwarded.
                    if (!isLiveStream()) {
                        if (progressState.durationMs >= 0) {
                            durationSubject.onNext(progressState.durationMs)
                        }


                        // The flag is only ever set here, so seeking back after nearing the end
                        // leaves it set.
                        if(contentCompleted(progressState.progressMs, progressState.durationMs)){
                            contentCompleted = true
                        }
                    }
                }
                .addTo(compositeDisposable)

        //For live streams we need to generate the live duration based on how much the video has played. When it is first
        // detected that the content is a live stream, set the duration to the start position + the amount of time that
        // has passed.
        positionSubject
                .filter { position -> position > 0 }
                .take(1) //Only do this once per stream
                .filter { isLiveStream() } //Only do this for live streams
                .switchMap { position ->
                    Observable.interval(1, TimeUnit.SECONDS).map { timePassed ->
                        position + timePassed * 1000
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { newDuration ->
                    durationSubject.onNext(newDuration)
                }
                .addTo(compositeDisposable)

        // Uses the session that is current now; a client that appears later is not registered
        // until start() runs again.
        sessionManager.currentCastSession?.remoteMediaClient?.registerCallback(remoteMediaClientListener)
        CLogger.d("Registered RemoteMediaClient StatusListener")

        // Asks for progress ticks every 1000 ms.
        sessionManager.currentCastSession?.remoteMediaClient?.addProgressListener(remotePlayerProgressListener, TimeUnit.SECONDS.toMillis(1))

        // Logs the client state on the main thread 3 s after start and then every 4 s, and emits
        // no events.
        Observable.interval(3000, 4000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    sessionManager.currentCastSession?.remoteMediaClient?.let { remoteMediaClient ->
                        CLogger.d("DiscoPlayer Interval, state ${remoteMediaClient.playerState} - ${remoteMediaClient.hasMediaSession()}")
                    }
                }
                .addTo(compositeDisposable)
    }

    /**
     * Also detaches the listeners, and all subscriptions including the live timer end here.
     */
    fun stop() {
        stopListening()
    }
}
