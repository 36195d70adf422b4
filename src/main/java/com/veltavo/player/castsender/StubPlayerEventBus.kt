/*
 * Implements both event consumer interfaces with streams built by Observable.never, which emits no
 * item, completion or error. Subscribers attach normally but get nothing, and their subscriptions
 * stay open until disposed. Each stream is a field made once, so repeated reads return the same
 * instance.
 */
package com.veltavo.player.castsender

import com.veltavo.player.common.events.*
import com.veltavo.player.common.events.timelinemanager.TimelineManagerTimelineUpdatedEvent
import io.reactivex.Observable

/**
 * The local player events of a remote player: a cast receiver reports through its cast events, so
 * every player and overlay stream here stays silent.
 */
class StubPlayerEventBus : PlayerEventConsumer, OverlayEventConsumer {
    /**
     * The aggregate stream is silent too, so a subscriber to every event at once sees nothing.
     */
    override val allEventsObservable: Observable<SessionAware> = Observable.never()
    override val networkRequestEventObservable: Observable<NetworkLoadEvent> = Observable.never()
    override val lifecycleEventObservable: Observable<LifecycleEvent> = Observable.never()
    override val playbackStateEventsObservable: Observable<PlayerEvent> = Observable.never()
    override val videoRendererEventObservable: Observable<VideoChangeEvent> = Observable.never()
    override val audioRendererEventObservable: Observable<AudioRendererEvent> = Observable.never()
    override val playerVideoViewSizeChangedEventObservable: Observable<PlayerVideoViewSizeChangedEvent> = Observable.never()
    override val videoResizeModeChangedEventObservable: Observable<VideoResizeModeChangedEvent> = Observable.never()
    override val timelineUpdateObservable: Observable<TimelineUpdatedEvent> = Observable.never()
    override val pipStateChangedEventObservable: Observable<PipStateChangedEvent> = Observable.never()
    override val headlessModeChangeEventObservable: Observable<HeadlessModeChangeEvent> = Observable.never()
    override val audioStateChangedObservable: Observable<MuteStateEvent> = Observable.never()
    override val uiEventObservable: Observable<UiEvent> = Observable.never()
    /**
     * No progress events, so a consumer that relies on this bus for position never sees it
     * advance.
     */
    override val playbackProgressObservable: Observable<PlaybackProgressEvent> = Observable.never()
    override val timelineManagerTimelineUpdateObservable: Observable<TimelineManagerTimelineUpdatedEvent> = Observable.never()
    override val activeRangeChangeObservable: Observable<ActiveRangeChangeEvent> = Observable.never()
    override val timedMetadataEventObservable: Observable<TimedMetadataEvent> = Observable.never()
    /**
     * No media session commands arrive here, so nothing from this bus can start or stop playback.
     */
    override val mediaSessionEventObservable: Observable<PlaybackCommand> = Observable.never()
    /**
     * The four track streams never emit, so anything fed from here gets no track lists or
     * selections.
     */
    override val availableAudioTracksObservable: Observable<AvailableAudioTracksChangeEvent> = Observable.never()
    override val selectedAudioTrackChangeObservable: Observable<SelectedAudioTrackChangeEvent> = Observable.never()
    override val availableTextTracksObservable: Observable<AvailableTextTracksChangeEvent> = Observable.never()
    override val selectedTextTrackChangeObservable: Observable<SelectedTextTrackChangeEvent> = Observable.never()
    /**
     * Even the cast session and remote player streams are silent; cast reports travel through the
     * cast events of the owning remote player.
     */
    override val castSessionStateEventObservable: Observable<CastSessionStateEvent> = Observable.never()
    override val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent2> = Observable.never()
    /**
     * No duration updates, so a duration a consumer already holds is never replaced from here.
     */
    override val contentDurationUpdatedObservable: Observable<ContentDurationUpdatedEvent> = Observable.never()
    override val drmConfigurationChangedObservable: Observable<DrmConfigurationChangedEvent> = Observable.never()
    override val scrubActionEventObservable: Observable<ScrubActionEvent> = Observable.never()
    /**
     * Overlay information, the one stream not about playback itself, is silent as well.
     */
    override val overlayEventsObservable: Observable<SenderOverlayInfo> = Observable.never()
}
