/*
 * Drives the up-next card from player events. It tracks the current content and its duration. When
 * the playhead comes within the offset of the end, it fetches the next item once, fills the card's
 * data and asks for the overlay to show. The view's actions and the end-card timer pass through
 * one private subject. That subject feeds a shared state stream, which toggles playback and clears
 * the card, and a mapping that forwards clicks, closes and timeouts to the player's overlay
 * events. Every subscription made here is held in one CompositeDisposable that dispose clears.
 */
package com.veltavo.player.ui.overlay.upnext

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.playnext.NextContentProvider
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.overlay.upnext.events.UpNextOverlayEvent
import com.veltavo.player.ui.overlay.upnext.events.UpNextOverlayInteractionAction
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

internal class UpNextViewModel(private val overlayId: String,
                               eventObservables: PlayerEventObservables,
                               private val playerCallbacks: PlaybackCallbacks,
                               overlayDispatcher: OverlayEventMapper,
                               private val nextContentProvider: NextContentProvider,
                               endCardTimeoutOverrideMs: Long?,
                               upNextOffsetToEndOverrideMs: Long?,
                               skipToNextCallback: (overlayId: String) -> Unit,
                               endCardCloseCallback: (overlayId: String) -> Unit,
                               customEndCardTimeoutCallback: (overlayId: String) -> Unit) : UpNextViewModelApi {

    private val noOpCallback: () -> Unit = {
        // no-op
    }

    /**
     * An error ends the stream it came from, so once one is logged that subscription takes no
     * further events.
     */
    private val logErrorCallback: (Throwable?) -> Unit = { throwable ->
        PlayerLogger.debug(throwable?.message.toString())
    }

    private val playheadExtractor: (PlaybackProgressEvent) -> Long? = { playbackProgressEvent ->
        playbackProgressEvent.playheadData.contentPlayheadMs
    }

    /**
     * Each value, from startCountdown or showEndCard, becomes COUNTDOWN_STARTED on the state
     * stream; the Boolean itself is ignored.
     */
    private val upNextContentPublisher = PublishSubject.create<Boolean>()

    /** The view's actions; [dispatch] gives those of one type. */
    private val overlayEvents = PublishSubject.create<OverlayEventType>()
    private fun dispatch(type: OverlayEventType): Observable<OverlayEventType> = overlayEvents.filter { it == type }
    /**
     * Any value posted here makes UpNextOverlay rebuild its view and request play; endCardClose
     * and dispose post 0.
     */
    private val progressLiveData = MutableLiveData<Int>()
    private val disposables = CompositeDisposable()

    /**
     * The event subscriptions set these with postValue, while showUpNext sets them directly
     * because it runs on the main thread.
     */
    override val isPlaybackVisible = MutableLiveData<Boolean>()
    override val upNextState = MutableLiveData<UpNextCountDownData?>()
    override val visibility = MutableLiveData<UpNextEpisodeData?>()
    override val playheadMs = MutableLiveData<Long?>()

    /**
     * share gives all subscribers one upstream subscription, so each close, timeout or click runs
     * its config callback once however many subscribe.
     */
    private val upNextEventObservable = Observable.mergeArray(
            dispatch(OverlayEventType.UP_NEXT_VIEW_CLOSED)
                    .doOnNext { endCardCloseCallback(overlayId) }
                    .map { UpNextState.CLOSED },
            dispatch(OverlayEventType.UP_NEXT_VIEW_CLOSED_BY_TIMEOUT)
                    .doOnNext { customEndCardTimeoutCallback(overlayId) }
                    .map { UpNextState.CLOSED_BY_TIMEOUT },
            dispatch(OverlayEventType.UP_NEXT_VIEW_CLICKED)
                    .doOnNext { skipToNextCallback(overlayId) }
                    .map { UpNextState.CLICKED },
            dispatch(OverlayEventType.UP_NEXT_VIEW_CLOSE_CLICKED)
                    .map { UpNextState.CLOSE_CLICKED },
            upNextContentPublisher
                    .map { UpNextState.COUNTDOWN_STARTED })
            .share()

    init {
        disposables.addAll(
                upNextEventObservable.subscribe({ state ->
                    when (state) {
                        // playback returns once the up next layout is left
                        UpNextState.CLICKED, UpNextState.CLOSED, UpNextState.CLOSED_BY_TIMEOUT -> {
                            playerCallbacks.requestOverlayVisibility(overlayId, false)
                            isPlaybackVisible.postValue(true)
                            // Clearing to null lets the view drop the countdown and episode data
                            // of the card that was left.
                            upNextState.postValue(null)
                            visibility.postValue(null)
                        }
                        // A countdown start or a close click only hides playback; the overlay's
                        // visibility is not changed.
                        UpNextState.COUNTDOWN_STARTED, UpNextState.CLOSE_CLICKED ->
                            isPlaybackVisible.postValue(false)
                    }
                }, logErrorCallback),
                eventObservables.playbackProgressObservable
                        .subscribe({ playheadMs.postValue(playheadExtractor(it)) }, logErrorCallback))
    }

    init {
        // The card's actions reach the player's overlay events: a click, a close, the next item played at the timeout.
        val actions = mapOf(OverlayEventType.UP_NEXT_VIEW_CLICKED to UpNextOverlayInteractionAction.EndCard, OverlayEventType.UP_NEXT_VIEW_CLOSED to UpNextOverlayInteractionAction.Cancel, OverlayEventType.UP_NEXT_VIEW_CLOSED_BY_TIMEOUT to UpNextOverlayInteractionAction.PlayNext)
        // UP_NEXT_VIEW_CLOSE_CLICKED has no entry in the map, so it reaches no overlay event.
        disposables.add(overlayEvents.subscribe({ type -> actions[type]?.let { overlayDispatcher.mapEvent(UpNextOverlayEvent(overlayId, it)) } }, logErrorCallback))
    }

    private val offsetToEndMs = upNextOffsetToEndOverrideMs ?: DEFAULT_OFFSET_TO_END_MS
    /**
     * Without an override the end-card timer waits 0 ms, so the next item is requested as soon as
     * the main thread runs the timer.
     */
    private val endCardTimeoutMs = endCardTimeoutOverrideMs ?: 0L
    private var currentContent: ContentMetadata? = null
    private var nextContent: ContentMetadata? = null
    private var contentDurationMs = 0L
    private var upNextRequested = false

    /**
     * The fields above are declared before this block, so they already hold their initial values
     * if a subscription below emits at once.
     */
    init {
        // The next item is fetched once per content, when its playhead comes within the offset of its end.
        disposables.addAll(
                eventObservables.playbackStateEventsObservable.ofType(PlayerEvent.ContentMetadataEvent::class.java)
                        .subscribe({ onNewContent(it.contentMetadata) }, logErrorCallback),
                eventObservables.contentDurationUpdatedObservable
                        .subscribe({ contentDurationMs = it.duration }, logErrorCallback),
                eventObservables.playbackProgressObservable
                        .subscribe({ onPlayhead(it.playheadData.contentPlayheadMs) }, logErrorCallback),
                // The playhead the player announces on a state change (a seek landing, a pause) counts too.
                eventObservables.playbackStateEventsObservable.ofType(PlayerEvent.PlayheadUpdateEvent::class.java)
                        .subscribe({
                            // The announced playhead is wrapped in a PlaybackProgressEvent so that
                            // the same extractor reads it.
                            playheadMs.postValue(playheadExtractor(PlaybackProgressEvent(it.currentPlayheadData)))
                            onPlayhead(it.currentPlayheadData.contentPlayheadMs)
                        }, logErrorCallback))
    }

    private fun onNewContent(content: ContentMetadata) {
        // The player announces the same content again (after a stop, for instance): its up next stands.
        if (content.id == currentContent?.id) return
        currentContent = content
        nextContent = null
        // The duration is reset, so no fetch starts until the new content's duration arrives.
        contentDurationMs = 0L
        upNextRequested = false
    }

    private fun onPlayhead(contentPlayheadMs: Long) {
        val content = currentContent ?: return
        // Skips when a fetch was already made for this content, while the duration is unknown (0
        // or less), or before duration minus offset; e.g. duration 600 000 and offset 10 000 let
        // playhead 590 000 through but not 589 999.
        if (upNextRequested || contentDurationMs <= 0L || contentPlayheadMs < contentDurationMs - offsetToEndMs) return
        upNextRequested = true
        // Captured now so the countdown ends at the duration known when the fetch began, even if
        // it changes before the result arrives.
        val endMs = contentDurationMs
        disposables.add(nextContentProvider.fetchNextContent(content.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showUpNext(it, endMs) }, logErrorCallback))
    }

    /** Shows [next] on the card and counts down to [endMs], the end of the content. */
    private fun showUpNext(next: ContentMetadata, endMs: Long) {
        nextContent = next
        visibility.value = UpNextEpisodeData(
                title = next.title,
                subtitle = next.subtitle,
                thumbnailUrl = next.heroImageUrl,
                seasonNumber = next.seasonNumber?.toString(),
                episodeNumber = next.episodeNumber?.toString())
        // The countdown length is the offset to the end, 10 000 ms by default.
        upNextState.value = UpNextCountDownData(startMs = endMs, endMs = endMs, durationMs = offsetToEndMs)
        playerCallbacks.requestOverlayVisibility(overlayId, true)
    }

    override fun startCountdown() {
        upNextContentPublisher.onNext(true)
    }

    override fun showEndCard() {
        // Playback is stopped and hidden even when no next item was fetched; in that case no timer
        // starts.
        playerCallbacks.requestStop(overlayId)
        upNextContentPublisher.onNext(true)
        // After the end card's timeout the next item plays, then the card closes.
        val next = nextContent ?: return
        disposables.add(Observable.timer(endCardTimeoutMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .takeUntil(dispatch(OverlayEventType.UP_NEXT_VIEW_CLOSED))
                .subscribe({
                    playerCallbacks.requestContentChange(overlayId, next, true)
                    // The timeout runs the config's timeout callback, hides the overlay, clears
                    // the card and sends PlayNext to the overlay events.
                    overlayEvents.onNext(OverlayEventType.UP_NEXT_VIEW_CLOSED_BY_TIMEOUT)
                }, logErrorCallback))
    }

    override fun endCardClose() {
        // The posted value makes UpNextOverlay rebuild its view and request play again, on top of
        // the request on the next line.
        progressLiveData.postValue(0)
        playerCallbacks.requestPlay(overlayId)
        // CLOSED runs the close callback, hides the overlay, clears the card, sends Cancel and
        // cancels a pending end-card timer.
        overlayEvents.onNext(OverlayEventType.UP_NEXT_VIEW_CLOSED)
    }

    fun progressLiveData(): LiveData<Int> = progressLiveData

    fun dispose() {
        progressLiveData.postValue(0)
        // Any pending fetch or timer is cancelled, and later player events reach none of these
        // subscriptions.
        disposables.dispose()
    }

    private companion object {
        /** How long before the end of the content the next item shows, unless the config says. */
        const val DEFAULT_OFFSET_TO_END_MS = 10_000L
    }

    internal enum class UpNextState {
        COUNTDOWN_STARTED, CLOSE_CLICKED, CLOSED_BY_TIMEOUT, CLOSED, CLICKED
    }
}
