/*
 * Turns player state events and a stream of playhead samples into progress reports for one media
 * item. Events pushed through emitPlaybackState land in a BehaviorSubject, and startReporting
 * reduces them to an on/off flag. While the flag is on, the chain follows the playhead; when it
 * turns off, it takes one last sample. It then drops non-positive and repeated positions, numbers
 * the rest and sends each one through the use case. clearSubscriptions stops the chain, and
 * calling startReporting again rebuilds it.
 */
package com.veltavo.progress

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamMode
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

class ProgressReporter private constructor(
    private val progressReportUseCase: ProgressReportUseCase,
    private val mediaId: String,
    private val streamMode: StreamMode,
    private val playheadDataObservable: Observable<PlayheadData>
) {
    private val disposables = CompositeDisposable()
    /**
     * Replays its latest event to each new subscriber, so events sent before startReporting still
     * reach the chain.
     */
    private val playbackStateSubject: BehaviorSubject<PlayerEvent> = BehaviorSubject.create()

    class ProgressReporterFactory(private val playbackProgressReportUseCase: ProgressReportUseCase) {
        fun create(
            mediaId: String,
            streamMode: StreamMode,
            playheadDataObservable: Observable<PlayheadData>
        ): ProgressReporter {
            return ProgressReporter(playbackProgressReportUseCase, mediaId, streamMode, playheadDataObservable)
        }
    }

    data class ReportEvent(val isFirstReport: Boolean, val positionMs: Long)

    /**
     * Errors are logged and then turned into completion, so one failed report never ends the chain
     * built in startReporting.
     */
    private fun reportProgress(event: ReportEvent): Completable {
        return progressReportUseCase.reportProgress(streamMode, event.isFirstReport, mediaId, event.positionMs)
            .doOnError { logReportFailure(it, event) }
            .doOnComplete { logReportSuccess(event) }
            .onErrorComplete()
    }

    fun startReporting() {
        // Disposes any earlier chain first, so calling this twice never leaves two chains
        // reporting the same media.
        clearSubscriptions()
        // Positions are zipped with 0, 1, 2, … and only index 0 is flagged as first. For example,
        // samples 0, 5000, 5000, 65000 give the reports (true, 5000) and (false, 65000). The count
        // resets only when this method rebuilds the chain.
        disposables.add(
            playbackStateSubject
                // tracks whether playback is active; positions are reported once it first becomes true
                .scan(false) { isPlaying: Boolean, playerState: PlayerEvent ->
                    when (playerState) {
                        is PlayerEvent.PlayerStoppedEvent -> true
                        is PlayerEvent.PlayerBufferingEvent -> false
                        is PlayerEvent.PlayerPausedEvent -> false
                        is PlayerEvent.SeekStartEvent -> false
                        is PlayerEvent.PlayerCompletedEvent -> false
                        else -> isPlaying
                    }
                }
                .distinctUntilChanged()
                .skipWhile { !it }
                .switchMap {
                    // A true flag follows every sample, while false takes one sample and stops.
                    // Each new flag value cancels the previous inner stream.
                    if (it) playheadDataObservable
                    else playheadDataObservable.take(1)
                }
                .map { it.contentPlayheadMs }
                .filter { it > 0 }
                .distinctUntilChanged()
                .toFlowable(BackpressureStrategy.BUFFER)
                .zipWith(Flowable.rangeLong(0, Long.MAX_VALUE), BiFunction { positionMs: Long, index: Long -> positionMs to index })
                .map { (positionMs, number) -> ReportEvent(number == 0L, positionMs!!) }
                .flatMapCompletable {
                    // Reports are not serialized, so a slow call does not hold back later
                    // positions.
                    return@flatMapCompletable reportProgress(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({},
                    { t: Throwable? -> Timber.e(t, "Reporter for media $mediaId finished due to error") }))
    }

    fun clearSubscriptions() {
        disposables.clear()
    }

    fun emitPlaybackState(playbackStateEvent: PlayerEvent) {
        playbackStateSubject.onNext(playbackStateEvent)
    }

    fun emitPlaybackStarted() {
        // A buffering event sets the flag to false, so the chain sends one more position and stops
        // following the playhead.
        emitPlaybackState(PlayerEvent.PlayerBufferingEvent())
    }

    private fun logReportFailure(error: Throwable, event: ReportEvent) {
        Timber.w(error, "Failed to report progress - id {$mediaId} position=${event.positionMs}. retry? ${event.isFirstReport}")
    }

    private fun logReportSuccess(event: ReportEvent) {
        Timber.d("Reported id=${mediaId}, position=${event.positionMs}, isFirstReport=${event.isFirstReport}, streamMode=$streamMode")
    }
}
