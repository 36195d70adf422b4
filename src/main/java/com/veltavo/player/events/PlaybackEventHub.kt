/*
 * Collects player and cast events in one place and fans them out by type to per-kind Rx streams
 * that other components subscribe to. Events enter through publishEvent, onUiEvent or
 * onAnalyticsEvent. Each passes the disposed gate, goes to the stream of all events, then to the
 * one stream that matches its type. At construction the hub subscribes to the cast controller's
 * event streams, converts each item into a common event and feeds it back through publishEvent. A
 * LifecycleEvent.OnDestroyEvent, or a direct call to dispose, completes the per-kind streams,
 * cancels the cast subscriptions and closes the gate, after which incoming events are dropped.
 */
package com.veltavo.player.events

import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.cast.SessionStateEvent
import com.veltavo.player.cast.toAvailableAudioTracksChangeEvent
import com.veltavo.player.cast.toAvailableTextTracksChangeEvent
import com.veltavo.player.cast.toPlaybackStateEvent
import com.veltavo.player.cast.toSelectedAudioTrackChangeEvent
import com.veltavo.player.cast.toSelectedTextTrackChangeEvent
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.AudioRendererEvent
import com.veltavo.player.common.events.AvailableAudioTracksChangeEvent
import com.veltavo.player.common.events.AvailableTextTracksChangeEvent
import com.veltavo.player.common.events.CastRemotePlayerEvent2
import com.veltavo.player.common.events.CastSessionStateEvent
import com.veltavo.player.common.events.ContentDurationUpdatedEvent
import com.veltavo.player.common.events.DrmConfigurationChangedEvent
import com.veltavo.player.common.events.HeadlessModeChangeEvent
import com.veltavo.player.common.events.HostPlayerContainerSizeChangedEvent
import com.veltavo.player.common.events.ImageTracksUpdatedEvent
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.MuteStateEvent
import com.veltavo.player.common.events.NetworkLoadEvent
import com.veltavo.player.common.events.PipStateChangedEvent
import com.veltavo.player.common.events.PlaybackCommand
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerConfigChangeEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.events.PlayerVideoViewSizeChangedEvent
import com.veltavo.player.common.events.ScrubActionEvent
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.events.SelectedTextTrackChangeEvent
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.events.TimedMetadataEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.events.UiEvent
import com.veltavo.player.common.events.VideoChangeEvent
import com.veltavo.player.common.events.VideoResizeModeChangedEvent
import com.veltavo.player.common.events.timelinemanager.TimelineManagerTimelineUpdatedEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Hub which aggregates all the events from the player.
 */
internal class PlaybackEventHub(castSenderController: RemotePlayer) :
    EventBus, PlayerEventObservables, PlayerEventHandler {
    /**
     * Set only by dispose and never reset; once true, isActive turns every entry point into a
     * no-op.
     */
    private var disposed = false
    /**
     * Holds the cast subscriptions made in init so that dispose can cancel them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Receives every event that passes the gate in publishEvent, whether or not a typed branch
     * matches it. As a PublishSubject it replays nothing, so subscribers see only events published
     * after they subscribe.
     */
    private val allEventsSubject = PublishSubject.create<SessionAware>()
    /**
     * hide() exposes the subject as a plain Observable, so callers can subscribe but cannot cast
     * it back and push events themselves.
     */
    override val allEventsObservable: Observable<SessionAware> = allEventsSubject.hide()

    // Audio tracks
    private val availableAudioTracksSubject = BehaviorSubject.create<AvailableAudioTracksChangeEvent>()
    /**
     * BehaviorSubject: a new subscriber first receives the most recent track list, if one has been
     * published, and then later updates.
     */
    override val availableAudioTracksObservable = availableAudioTracksSubject.hide()

    // Text Tracks
    private val availableTextTracksSubject = BehaviorSubject.create<AvailableTextTracksChangeEvent>()
    override val availableTextTracksObservable = availableTextTracksSubject.hide()

    // Image info
    private val mediaStateSubject = BehaviorSubject.create<ImageTracksUpdatedEvent>()
    private val mediaStateObservable = mediaStateSubject.hide()

    private val selectedTextTrackChangeSubject = BehaviorSubject.create<SelectedTextTrackChangeEvent>()
    override val selectedTextTrackChangeObservable = selectedTextTrackChangeSubject.hide()

    private val selectedAudioTrackChangeSubject = BehaviorSubject.create<SelectedAudioTrackChangeEvent>()
    override val selectedAudioTrackChangeObservable = selectedAudioTrackChangeSubject.hide()

    /**
     * Fed only through publishPlaybackState, which filters repeats, and not directly by the
     * dispatch in publishEvent.
     */
    private val playbackStateSubject = BehaviorSubject.create<PlayerEvent>()
    override val playbackStateEventsObservable: Observable<PlayerEvent> = playbackStateSubject.hide()

    private val videoRendererEventSubject = BehaviorSubject.create<VideoChangeEvent>()
    override val videoRendererEventObservable: Observable<VideoChangeEvent> = videoRendererEventSubject.hide()

    private val audioRendererEventSubject = BehaviorSubject.create<AudioRendererEvent>()
    override val audioRendererEventObservable: Observable<AudioRendererEvent> = audioRendererEventSubject.hide()

    /**
     * Unlike the BehaviorSubject streams, a PublishSubject keeps no last value, so a subscriber
     * that joins between two progress events gets nothing until the next one.
     */
    private val playbackProgressSubject = PublishSubject.create<PlaybackProgressEvent>()
    override val playbackProgressObservable: Observable<PlaybackProgressEvent> = playbackProgressSubject.hide()

    private val timelineUpdateSubject = PublishSubject.create<TimelineUpdatedEvent>()
    override val timelineUpdateObservable: Observable<TimelineUpdatedEvent> = timelineUpdateSubject.hide()

    private val timelineManagerUpdateSubject = PublishSubject.create<TimelineManagerTimelineUpdatedEvent>()
    override val timelineManagerTimelineUpdateObservable: Observable<TimelineManagerTimelineUpdatedEvent> = timelineManagerUpdateSubject.hide()

    private val activeRangeChangeSubject = PublishSubject.create<ActiveRangeChangeEvent>()
    override val activeRangeChangeObservable: Observable<ActiveRangeChangeEvent> = activeRangeChangeSubject.hide()

    private val lifecycleEventSubject = PublishSubject.create<LifecycleEvent>()
    override val lifecycleEventObservable: Observable<LifecycleEvent> = lifecycleEventSubject.hide()

    /**
     * A new subscriber receives the latest cast session state at once, without waiting for the
     * next change.
     */
    private val castSessionStateSubject = BehaviorSubject.create<CastSessionStateEvent>()
    override val castSessionStateEventObservable: Observable<CastSessionStateEvent> = castSessionStateSubject.hide()

    private val castRemotePlayerEventSubject = BehaviorSubject.create<CastRemotePlayerEvent2>()
    override val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent2> = castRemotePlayerEventSubject.hide()

    private val scrubActionSubject = BehaviorSubject.create<ScrubActionEvent>()
    override val scrubActionEventObservable: Observable<ScrubActionEvent> = scrubActionSubject.hide()

    private val uiEventSubject = BehaviorSubject.create<UiEvent>()
    override val uiEventObservable: Observable<UiEvent> = uiEventSubject.hide()

    /**
     * Fed by onAnalyticsEvent rather than publishEvent, so these items never reach
     * allEventsObservable.
     */
    private val overlayEventsSubject = BehaviorSubject.create<SenderOverlayInfo>()
    override val overlayEventsObservable: Observable<SenderOverlayInfo> = overlayEventsSubject.hide()

    private val timedMetadataEventSubject = PublishSubject.create<TimedMetadataEvent>()
    override val timedMetadataEventObservable: Observable<TimedMetadataEvent> = timedMetadataEventSubject.hide()

    private val playerVideoViewSizeChangedSubject =
        BehaviorSubject.create<PlayerVideoViewSizeChangedEvent>()
    override val playerVideoViewSizeChangedEventObservable =
        playerVideoViewSizeChangedSubject.hide()

    private val mediaSessionEventSubject = PublishSubject.create<PlaybackCommand>()
    override val mediaSessionEventObservable = mediaSessionEventSubject.hide()

    private val pipStateChangedEventSubject = PublishSubject.create<PipStateChangedEvent>()
    override val pipStateChangedEventObservable: Observable<PipStateChangedEvent> =
        pipStateChangedEventSubject.hide()

    private val contentDurationUpdatedSubject = PublishSubject.create<ContentDurationUpdatedEvent>()
    override val contentDurationUpdatedObservable = contentDurationUpdatedSubject.hide()

    private val headlessModeChangeSubject = PublishSubject.create<HeadlessModeChangeEvent>()
    override val headlessModeChangeEventObservable = headlessModeChangeSubject.hide()

    private val deviceEventSubject = BehaviorSubject.create<PlayerConfigChangeEvent>()
    private val deviceEventObservable = deviceEventSubject.hide()

    private val networkRequestEventSubject = PublishSubject.create<NetworkLoadEvent>()
    override val networkRequestEventObservable: Observable<NetworkLoadEvent> = networkRequestEventSubject.hide()

    private val videoResizeModeChangedSubject = PublishSubject.create<VideoResizeModeChangedEvent>()
    override val videoResizeModeChangedEventObservable = videoResizeModeChangedSubject.hide()

    private val audioStateChangedSubject = PublishSubject.create<MuteStateEvent>()
    override val audioStateChangedObservable = audioStateChangedSubject.hide()

    private val drmConfigurationChangedSubject = PublishSubject.create<DrmConfigurationChangedEvent>()
    override val drmConfigurationChangedObservable = drmConfigurationChangedSubject.hide()

    private val miscEventSubject = PublishSubject.create<HostPlayerContainerSizeChangedEvent>()
    private val miscEventObservable: Observable<HostPlayerContainerSizeChangedEvent> = miscEventSubject.hide()

    /**
     * Goes through publishEvent, so a UI event reaches allEventsObservable first and then the
     * UiEvent branch. The isActive check here repeats the one inside publishEvent.
     */
    override fun onUiEvent(event: UiEvent) {
        if (isActive()) {
            publishEvent(event)
        }
    }

    /**
     * Pushes straight into the overlay stream, which skips both allEventsSubject and the type
     * dispatch.
     */
    override fun onAnalyticsEvent(event: SenderOverlayInfo) {
        if (isActive()) {
            overlayEventsSubject.onNext(event)
        }
    }

    /**
     * Publish the event out based on its type
     */
    override fun publishEvent(event: SessionAware) {
        // Drops every event after dispose, including items still arriving from subscriptions that
        // have not yet stopped delivering.
        if (isActive()) {
            // The all-events stream gets the event before its typed stream, so a subscriber to
            // both sees it here first.
            allEventsSubject.onNext(event)
            // Branches are checked top to bottom and only the first match runs. An event whose
            // type fits several branches therefore goes to one typed stream only, and reordering
            // the branches can change which stream that is. Types with no branch fall to else and
            // appear only on allEventsObservable.
            when (event) {
                is PlayerEvent -> publishPlaybackState(event)
                is VideoChangeEvent -> videoRendererEventSubject.onNext(event)
                is AudioRendererEvent -> audioRendererEventSubject.onNext(event)
                is PlaybackProgressEvent -> playbackProgressSubject.onNext(event)
                is AvailableAudioTracksChangeEvent -> availableAudioTracksSubject.onNext(event)
                is SelectedAudioTrackChangeEvent -> selectedAudioTrackChangeSubject.onNext(event)
                is SelectedTextTrackChangeEvent -> selectedTextTrackChangeSubject.onNext(event)
                is AvailableTextTracksChangeEvent -> availableTextTracksSubject.onNext(event)
                is ImageTracksUpdatedEvent -> mediaStateSubject.onNext(event)
                is TimelineUpdatedEvent -> timelineUpdateSubject.onNext(event)
                is TimelineManagerTimelineUpdatedEvent -> timelineManagerUpdateSubject.onNext(event)
                is LifecycleEvent -> {
                    // Subscribers receive the destroy event before dispose completes the streams.
                    lifecycleEventSubject.onNext(event)
                    // Destroy tears down the hub from inside publishEvent. Once dispose returns,
                    // this call and any later ones are gated off.
                    if (event is LifecycleEvent.OnDestroyEvent) {
                        dispose()
                    }
                }
                is CastSessionStateEvent -> castSessionStateSubject.onNext(event)
                is CastRemotePlayerEvent2 -> castRemotePlayerEventSubject.onNext(event)
                is ScrubActionEvent -> scrubActionSubject.onNext(event)
                is UiEvent -> uiEventSubject.onNext(event)
                is TimedMetadataEvent -> timedMetadataEventSubject.onNext(event)
                is ActiveRangeChangeEvent -> activeRangeChangeSubject.onNext(event)
                is PlayerVideoViewSizeChangedEvent -> playerVideoViewSizeChangedSubject.onNext(event)
                is PlaybackCommand -> mediaSessionEventSubject.onNext(event)
                is PipStateChangedEvent -> pipStateChangedEventSubject.onNext(event)
                is ContentDurationUpdatedEvent -> contentDurationUpdatedSubject.onNext(event)
                is HeadlessModeChangeEvent -> headlessModeChangeSubject.onNext(event)
                is PlayerConfigChangeEvent -> deviceEventSubject.onNext(event)
                is NetworkLoadEvent -> networkRequestEventSubject.onNext(event)
                is VideoResizeModeChangedEvent -> videoResizeModeChangedSubject.onNext(event)
                is MuteStateEvent -> audioStateChangedSubject.onNext(event)
                is DrmConfigurationChangedEvent -> drmConfigurationChangedSubject.onNext(event)
                is HostPlayerContainerSizeChangedEvent -> miscEventSubject.onNext(event)
                else -> Unit
            }
        }
    }

    /**
     * Sends onComplete to each subject listed here, which ends the subscriptions of their
     * observers. A completed BehaviorSubject no longer replays its cached value: later subscribers
     * receive only the completion.
     */
    private fun completeSubjects() {
        availableAudioTracksSubject.onComplete()
        availableTextTracksSubject.onComplete()
        mediaStateSubject.onComplete()
        selectedTextTrackChangeSubject.onComplete()
        selectedAudioTrackChangeSubject.onComplete()
        playbackStateSubject.onComplete()
        videoRendererEventSubject.onComplete()
        audioRendererEventSubject.onComplete()
        playbackProgressSubject.onComplete()
        timelineUpdateSubject.onComplete()
        activeRangeChangeSubject.onComplete()
        lifecycleEventSubject.onComplete()
        castSessionStateSubject.onComplete()
        castRemotePlayerEventSubject.onComplete()
        scrubActionSubject.onComplete()
        uiEventSubject.onComplete()
        overlayEventsSubject.onComplete()
        timedMetadataEventSubject.onComplete()
        playerVideoViewSizeChangedSubject.onComplete()
        mediaSessionEventSubject.onComplete()
        pipStateChangedEventSubject.onComplete()
        contentDurationUpdatedSubject.onComplete()
        headlessModeChangeSubject.onComplete()
        videoResizeModeChangedSubject.onComplete()
        deviceEventSubject.onComplete()
        networkRequestEventSubject.onComplete()
        audioStateChangedSubject.onComplete()
    }

    // Gate to prevent async events coming out after disposing.
    private fun isActive() = !disposed

    // Error events always pass; other events only when their type differs from the last one.
    private fun publishPlaybackState(playerEvent: PlayerEvent) {
        // Compares the runtime class of the new event with that of the cached value. The first
        // event always passes, because the cache starts empty and null differs from any class. For
        // example, two events of the same subclass in a row, even with different fields, are
        // emitted only once, while an ErrorEvent following another ErrorEvent is emitted both
        // times.
        if (playerEvent is PlayerEvent.ErrorEvent ||
            playbackStateSubject.value?.javaClass != playerEvent.javaClass
        ) {
            // Also replaces the cached value that the next comparison reads.
            playbackStateSubject.onNext(playerEvent)
        }
    }

    /**
     * Public teardown, which publishEvent also calls when it receives an OnDestroyEvent.
     */
    fun dispose() {
        // Completing first lets observers receive onComplete before the cast subscriptions are
        // cancelled and the gate closes.
        completeSubjects()
        // Cancels every cast subscription made in init, so no further cast items are converted and
        // passed to publishEvent.
        disposables.dispose()
        // Closes the gate checked by isActive; calls made after this point return at once.
        disposed = true
    }

    /**
     * Kotlin runs property initializers and init blocks in source order. Because this block comes
     * after every subject, all subjects exist when it runs, so a cast stream that emits at
     * subscribe time finds them ready in publishEvent. Moving the block above the subject fields
     * would let such an emission reach subjects that are not yet initialized.
     */
    init {
        // The controller is used only here. The hub keeps no reference to it, only the
        // subscriptions made below.
        val castEventDispatcher = castSenderController.getCastEvents()
        // Connection states become CastSessionStateEvent values through SessionStateMapper, then
        // take the usual path through publishEvent to allEventsObservable and the cast session
        // stream.
        disposables.add(
            castEventDispatcher.sessionStateObservable.map(SessionStateMapper)
                .subscribe(this::publishEvent)
        )

        // Each remote player item is converted and published; which typed stream it reaches
        // depends on the runtime type of the converted event.
        disposables.add(
            castEventDispatcher.castRemotePlayerEventObservable
                .subscribe { publishEvent(it.toPlaybackStateEvent()) }
        )

        // The four track subscriptions follow the same pattern: each cast item is converted to the
        // matching common track event and published. Cast track changes therefore appear on the
        // same typed streams as any other published track event.
        disposables.add(
            castEventDispatcher.castAvailableAudioTracksObservable
                .subscribe { publishEvent(it.toAvailableAudioTracksChangeEvent()) }
        )

        disposables.add(
            castEventDispatcher.castSelectedAudioTrackObservable
                .subscribe { publishEvent(it.toSelectedAudioTrackChangeEvent()) }
        )

        disposables.add(
            castEventDispatcher.castAvailableTextTracksObservable
                .subscribe { publishEvent(it.toAvailableTextTracksChangeEvent()) }
        )

        disposables.add(
            castEventDispatcher.castSelectedTextTrackObservable
                .subscribe { publishEvent(it.toSelectedTextTrackChangeEvent()) }
        )
    }

    /**
     * Maps cast session states to cast session state events.
     */
    private object SessionStateMapper : Function1<SessionStateEvent, CastSessionStateEvent> {
        /**
         * Maps the four cast connection states one to one: Connected to started, NotConnected to
         * ended, NoDevicesAvailable to ending, and Connecting to starting. The when has no else,
         * so it must be exhaustive over SessionStateEvent; adding a new kind of state stops
         * compilation until a branch is added here. Each call builds a new event instance.
         */
        override fun invoke(it: SessionStateEvent): CastSessionStateEvent {
            return when (it) {
                is SessionStateEvent.Connected -> CastSessionStateEvent.CastSessionStartedStateEvent()
                is SessionStateEvent.NotConnected -> CastSessionStateEvent.CastSessionEndedStateEvent()
                is SessionStateEvent.NoDevicesAvailable -> CastSessionStateEvent.CastSessionEndingEvent()
                is SessionStateEvent.Connecting -> CastSessionStateEvent.CastSessionStartingEvent()
            }
        }
    }
}
