package com.veltavo.player.common.events

import com.veltavo.player.common.events.timelinemanager.TimelineManagerTimelineUpdatedEvent
import io.reactivex.Observable

/**
 * Contains set of observable exposing events from player components.
 */
interface PlayerEventObservables {

    /**
     * publishes all session aware events
     */
    val allEventsObservable: Observable<SessionAware>

    /**
     * publishes network related events
     *
     * @see NetworkLoadEvent
     */
    val networkRequestEventObservable: Observable<NetworkLoadEvent>

    /**
     * publishes events related to player lifecycle
     *
     * @see LifecycleEvent
     */
    val lifecycleEventObservable: Observable<LifecycleEvent>

    /**
     * publishes events related to player state changes
     *
     * @see PlayerEvent
     */
    val playbackStateEventsObservable: Observable<PlayerEvent>

    /**
     * publishes events related to player video changes
     *
     * @see VideoChangeEvent
     */
    val videoRendererEventObservable: Observable<VideoChangeEvent>

    /**
     * publishes events related to the audio rendering pipeline
     *
     * @see AudioRendererEvent
     */
    val audioRendererEventObservable: Observable<AudioRendererEvent>

    /**
     * publishes events related to video player resized
     *
     * @see PlayerVideoViewSizeChangedEvent
     */
    val playerVideoViewSizeChangedEventObservable: Observable<PlayerVideoViewSizeChangedEvent>

    /**
     * publishes events related to video resized mode change
     *
     * @see VideoResizeModeChangedEvent
     */
    val videoResizeModeChangedEventObservable: Observable<VideoResizeModeChangedEvent>

    /**
     * publishes events related to session timeline changes
     *
     * @see TimelineUpdatedEvent
     */
    val timelineUpdateObservable: Observable<TimelineUpdatedEvent>

    /**
     * publishes events related to pip state changes
     *
     * @see PipStateChangedEvent
     */
    val pipStateChangedEventObservable: Observable<PipStateChangedEvent>

    /**
     * publishes events related to headless mode state changes
     *
     * @see HeadlessModeChangeEvent
     */
    val headlessModeChangeEventObservable: Observable<HeadlessModeChangeEvent>

    /**
     * publishes events related to audio state changes
     *
     * @see MuteStateEvent
     */
    val audioStateChangedObservable: Observable<MuteStateEvent>

    /**
     * publishes ui events
     *
     * @see UiEvent
     */
    val uiEventObservable: Observable<UiEvent>

    /**
     * publishes playback progress along with content buffered position.
     * @see PlaybackProgressEvent
     */
    val playbackProgressObservable: Observable<PlaybackProgressEvent>

    /**
     * Publish timeline active state which is used for range builder and can provide sorted, current
     * timeline for any plugin that need such as Ads plugin.
     *
     * @see TimelineManagerTimelineUpdatedEvent
     */
    val timelineManagerTimelineUpdateObservable: Observable<TimelineManagerTimelineUpdatedEvent>

    /**
     * Publish active range change events.
     *
     * @see timelineUpdateObservable
     */
    val activeRangeChangeObservable: Observable<ActiveRangeChangeEvent>

    /**
     * Observable of stream HLS/Dash events
     */
    val timedMetadataEventObservable: Observable<TimedMetadataEvent>

    /**
     * Observable of the media session commands
     */
    val mediaSessionEventObservable: Observable<PlaybackCommand>

    /**
     * Observable of the available audio tracks
     */
    val availableAudioTracksObservable: Observable<AvailableAudioTracksChangeEvent>

    /**
     * Observable of the selected audio track
     */
    val selectedAudioTrackChangeObservable: Observable<SelectedAudioTrackChangeEvent>

    /**
     * Observable of the available text tracks
     */
    val availableTextTracksObservable: Observable<AvailableTextTracksChangeEvent>

    /**
     * Observable of the selected text track
     */
    val selectedTextTrackChangeObservable: Observable<SelectedTextTrackChangeEvent>

    /**
     * Observable of the Chromecast Cast Player cast state
     */
    val castSessionStateEventObservable: Observable<CastSessionStateEvent>

    /**
     * Observable of the Chromecast Cast Player
     */
    val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent2>

    /**
     * Observable of the content duration updates
     */
    val contentDurationUpdatedObservable: Observable<ContentDurationUpdatedEvent>

    /**
     * Observable of the drm configurations changes
     */
    val drmConfigurationChangedObservable: Observable<DrmConfigurationChangedEvent>

    /**
     * Observable of the scrubbing actions
     */
    val scrubActionEventObservable: Observable<ScrubActionEvent>
}
