package com.veltavo.player.ui.overlay.upnext

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.playnext.NextContentProvider
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.events.OverlayEventType
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject

internal class UpNextViewModel(private val overlayId: String,
                               eventObservables: PlayerEventObservables,
                               private val playerCallbacks: PlaybackCallbacks,
                               overlayDispatcher: OverlayEventMapper,
                               nextContentProvider: NextContentProvider,
                               endCardTimeoutOverrideMs: Long?,
                               upNextOffsetToEndOverrideMs: Long?,
                               skipToNextCallback: (overlayId: String) -> Unit,
                               endCardCloseCallback: (overlayId: String) -> Unit,
                               customEndCardTimeoutCallback: (overlayId: String) -> Unit) : UpNextViewModelApi {

    private val noOpCallback: () -> Unit = {
        // no-op
    }

    /**
     * Stream errors are only logged at debug level. An error still ends that subscription.
     */
    private val logErrorCallback: (Throwable?) -> Unit = { throwable ->
        PlayerLogger.debug(throwable?.message.toString())
    }

    private val playheadExtractor: (PlaybackProgressEvent) -> Long? = { playbackProgressEvent ->
        playbackProgressEvent.playheadData.contentPlayheadMs
    }

    private val upNextContentPublisher = PublishSubject.create<Boolean>()
    private val progressLiveData = MutableLiveData<Int>()
    private val disposables = CompositeDisposable()

    override val isPlaybackVisible = MutableLiveData<Boolean>()
    override val upNextState = MutableLiveData<UpNextCountDownData?>()
    override val visibility = MutableLiveData<UpNextEpisodeData?>()
    override val playheadMs = MutableLiveData<Long?>()

    /**
     * share() lets one upstream subscription to each dispatcher event serve every subscriber. The
     * user callbacks run once per event, before the event is mapped to a state.
     */
    private val upNextEventObservable = Observable.mergeArray(
            overlayDispatcher.dispatch(OverlayEventType.UP_NEXT_VIEW_CLOSED)
                    .doOnNext { endCardCloseCallback(overlayId) }
                    .map { UpNextState.CLOSED },
            overlayDispatcher.dispatch(OverlayEventType.UP_NEXT_VIEW_CLOSED_BY_TIMEOUT)
                    .doOnNext { customEndCardTimeoutCallback(overlayId) }
                    .map { UpNextState.CLOSED_BY_TIMEOUT },
            overlayDispatcher.dispatch(OverlayEventType.UP_NEXT_VIEW_CLICKED)
                    .doOnNext { skipToNextCallback(overlayId) }
                    .map { UpNextState.CLICKED },
            overlayDispatcher.dispatch(OverlayEventType.UP_NEXT_VIEW_CLOSE_CLICKED)
                    .map { UpNextState.CLOSE_CLICKED },
            upNextContentPublisher
                    .map { UpNextState.COUNTDOWN_STARTED })
            .share()

    init {
        // Both subscriptions are held in disposables, so dispose() stops event handling and
        // playhead updates together.
        disposables.addAll(
                upNextEventObservable.subscribe({ state ->
                    when (state) {
                        // playback returns once the up next layout is left
                        UpNextState.CLICKED, UpNextState.CLOSED, UpNextState.CLOSED_BY_TIMEOUT -> {
                            isPlaybackVisible.postValue(true)
                            upNextState.postValue(null)
                            visibility.postValue(null)
                        }
                        // CLOSE_CLICKED keeps playback hidden. Only CLOSED, CLOSED_BY_TIMEOUT or
                        // CLICKED bring it back.
                        UpNextState.COUNTDOWN_STARTED, UpNextState.CLOSE_CLICKED ->
                            isPlaybackVisible.postValue(false)
                    }
                }, logErrorCallback),
                eventObservables.playbackProgress.dispatch()
                        .subscribe({ playheadMs.postValue(playheadExtractor(it)) }, logErrorCallback))
    }

    override fun startCountdown() {
        upNextContentPublisher.onNext(true)
    }

    /**
     * Playback is stopped before the countdown state is emitted, so the end card appears over
     * stopped content.
     */
    override fun showEndCard() {
        playerCallbacks.requestStop(overlayId)
        upNextContentPublisher.onNext(true)
    }

    /**
     * Posting to progressLiveData makes UpNextOverlay rebuild its view and request a resume. That
     * resume follows the one requested here.
     */
    override fun endCardClose() {
        progressLiveData.postValue(0)
        playerCallbacks.requestResume(overlayId)
    }

    fun progressLiveData(): LiveData<Int> = progressLiveData

    fun dispose() {
        // postValue is asynchronous. Observers still registered at dispatch time will see this 0
        // after the disposables are gone.
        progressLiveData.postValue(0)
        disposables.dispose()
    }

    internal enum class UpNextState {
        COUNTDOWN_STARTED, CLOSE_CLICKED, CLOSED_BY_TIMEOUT, CLOSED, CLICKED
    }
}
