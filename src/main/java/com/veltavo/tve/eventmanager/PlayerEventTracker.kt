/*
 * Turns player callbacks (range changes, media-session commands, overlay interactions and playback
 * state) into analytics calls on injected trackers. Each entry point maps its event to a ClickType
 * or a TrackingEvents payload. sendComponentEvent then adds the shared context: the collection
 * item, the video, whether the active range sits in an ad break, and the last ad click-through
 * URL. The mutable fields collectionItem, video, currentRange, clickThroughUrl and isScrubbing
 * hold that shared state. Callers must set collectionItem, video and internalName before events
 * arrive, because internalName is lateinit and every send reads it.
 */
package com.veltavo.tve.eventmanager

import com.veltavo.android.events.payloads.enums.CastType
import com.veltavo.android.events.utils.ScreenLoadTimer
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.Video
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlaybackCommand
import com.veltavo.player.common.events.PlaybackCommand.PauseCommand
import com.veltavo.player.common.events.PlaybackCommand.PlayCommand
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.overlay.serversidead.common.events.ServerSideAdEvent
import com.veltavo.player.overlay.trackselection.events.TrackSelectionAction
import com.veltavo.player.overlay.trackselection.events.TrackSelectionEvent
import com.veltavo.player.skipsection.overlay.events.SkipSectionAction
import com.veltavo.player.skipsection.overlay.events.SkipSectionEvent
import com.veltavo.player.ui.overlay.playercontrols.events.PlayerControlsEvent
import com.veltavo.player.ui.common.events.OverlayActionEvent
import com.veltavo.player.ui.overlay.upnext.events.UpNextOverlayEvent
import com.veltavo.player.ui.overlay.upnext.events.UpNextOverlayInteractionAction
import com.veltavo.tve.data.reporting.ReportingManager
import com.veltavo.tve.eventmanager.componenteventtriggers.ComponentEvent
import com.veltavo.tve.eventmanager.componenteventtriggers.ComponentEventTriggers
import com.veltavo.tve.eventmanager.events.TrackingEvents
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.extensions.empty
import com.veltavo.tve.player.overlay.error.ErrorAction
import com.veltavo.tve.player.overlay.error.ErrorAction.BackAction
import com.veltavo.tve.player.overlay.error.ErrorAction.DismissAction
import com.veltavo.tve.player.overlay.error.ErrorAction.RetryAction
import com.veltavo.tve.ui.components.utils.ClickType
import com.veltavo.tve.ui.components.utils.ComponentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class PlayerEventTracker : KoinComponent {
    /**
     * Created on first use; only trackPlayerErrorPage reads its timings.
     */
    private val screenLoadTimer by lazy { ScreenLoadTimer() }
    val componentEventTriggers: ComponentEventTriggers by inject()
    val baseEventTracker: BaseEventTracker by inject()
    val reportingManager: ReportingManager by inject()
    private val eventTracker: EventTracker by inject()
    /**
     * Last range reported by onRangeChanged; isInAdBreak checks its parent to tag component events
     * as ads.
     */
    var currentRange: Range? = null
    /**
     * While null, playback and ad-start tracking is skipped entirely, and component events go out
     * with a null item id and name.
     */
    var collectionItem: CollectionItem? = null
    var video: Video? = null
    /**
     * Must be assigned before any component event is sent, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var internalName: String
    /**
     * Click-through URL of the current linear ad. It starts empty, is set when an ad range starts,
     * is cleared by any range event not at a range start, and is attached to every component
     * event.
     */
    private var clickThroughUrl: String = String.empty()
    /**
     * Gate for onMediaSessionEvent: while false, play and pause commands from the media session
     * are ignored.
     */
    var isMediaSessionActive = false
    /**
     * True between ScrubbingStarted and ScrubbingFinished, so a run of repeated start events
     * yields one SCRUB click.
     */
    var isScrubbing = false

    fun fetchClickThroughUrl(eventType: LinearAd) {
        // The lookup runs in a new coroutine on the main dispatcher, so the field is written after
        // this method returns. A null URL returns from the launch block and keeps the previous
        // value.
        CoroutineScope(Dispatchers.Main).launch {
            clickThroughUrl = eventType.getData()?.clickThroughUrl ?: return@launch
        }
    }

    /**
     * The range is stored first so that isInAdBreak already reflects it. A start of non-ad content
     * keeps the previous URL; only events that are not at a range start clear it.
     */
    fun onRangeChanged(rangeChangeEvent: ActiveRangeChangeEvent) {
        currentRange = rangeChangeEvent.range
        if (rangeChangeEvent.range is LinearAd && rangeChangeEvent.atRangeStart) {
            fetchClickThroughUrl(rangeChangeEvent.range)
            collectionItem?.let { baseEventTracker.track(TrackingEvents.adStart(it)) }
        } else if (!rangeChangeEvent.atRangeStart) {
            clickThroughUrl = String.empty()
        }
    }

    fun onMediaSessionEvent(mediaSessionEvent: PlaybackCommand) {
        if (!isMediaSessionActive) return
        when (mediaSessionEvent) {
            PlayCommand -> sendComponentEvent(ClickType.PLAY)
            PauseCommand -> sendComponentEvent(ClickType.PAUSE)
            else -> {
                // No event should be tracked
                Timber.d("No media action")
            }
        }
    }

    /**
     * The player controls and the error screen send plain action events: they are told apart by
     * their action. An up-next event carries only up-next actions.
     */
    fun onOverlayEvent(overlayEvents: SenderOverlayInfo) {
        // There is no else branch, so an OverlayActionEvent with any other action type is dropped
        // silently. The up-next cast throws ClassCastException if its action is not an
        // UpNextOverlayInteractionAction.
        when (overlayEvents) {
            is UpNextOverlayEvent -> handleUpNextAction(overlayEvents.action as UpNextOverlayInteractionAction)
            is OverlayActionEvent if overlayEvents.action is PlayerControlsEvent -> handlePlayerControlsEvent(overlayEvents)
            is SkipSectionEvent -> sendComponentEvent(mapSkipSectionAction(overlayEvents))
            is TrackSelectionEvent -> sendComponentEvent(mapTrackSelectionAction(overlayEvents))
            is ServerSideAdEvent -> sendComponentEvent(ClickType.LEARNMORE)
            is OverlayActionEvent if overlayEvents.action is ErrorAction -> handleErrorAction(overlayEvents.action)
        }
    }

    fun onPlaybackStateEvent(playbackStateEvent: PlayerEvent) {
        // Nothing is tracked while collectionItem is null, and that includes error reporting.
        collectionItem?.let {
            when (playbackStateEvent) {
                is PlayerEvent.StreamInfoEvent -> {
                    // One StreamInfoEvent can yield two calls: videoStart always, plus
                    // videoAutoplayStart when the item is judged autoplay.
                    baseEventTracker.track(TrackingEvents.videoStart(it))
                    if (componentEventTriggers.isAutoPlay(it)) baseEventTracker.track(TrackingEvents.videoAutoplayStart(it))
                }
                is PlayerEvent.PlayerCompletedEvent -> {
                    baseEventTracker.track(
                        TrackingEvents.videoCompleted(it),
                    )
                }
                is PlayerEvent.ErrorEvent -> reportingManager.trackErrorEvent(playbackStateEvent)
                else -> {
                    // No event should be tracked
                    Timber.d("No Event tracked")
                }
            }
        }
    }

    fun handlePlayerControlsEvent(event: OverlayActionEvent) {
        // Example: ScrubbingStarted, ScrubbingStarted, ScrubbingFinished sends one SCRUB. The
        // finish sends nothing but re-arms the next start.
        if (event.action == PlayerControlsEvent.ScrubbingStarted) {
            if (!isScrubbing) sendComponentEvent(mapPlayerControlAction(event))
            isScrubbing = true
        } else if (event.action == PlayerControlsEvent.ScrubbingFinished) isScrubbing = false
        else sendComponentEvent(mapPlayerControlAction(event))
    }

    fun handleUpNextAction(action: UpNextOverlayInteractionAction) {
        when (action) {
            UpNextOverlayInteractionAction.EndCard -> sendComponentEvent(ClickType.ENDCARD)
            // Cancel and PlayNext bypass sendComponentEvent, so they carry none of the item,
            // video, ad or URL context.
            UpNextOverlayInteractionAction.Cancel -> componentEventTriggers.sendClick(ClickType.CANCEL)
            UpNextOverlayInteractionAction.PlayNext -> componentEventTriggers.playNext()
        }
    }

    /**
     * False when no range has been seen yet, since a null parent is not an AdBreak.
     */
    val isInAdBreak: Boolean get() = currentRange?.parent is AdBreak

    /**
     * The skip back within content maps to REWIND like the rewind button; the play/pause toggle is
     * the PLAYBUTTON; the track selection button is sent as PlayNext. Unmapped actions become NONE
     * and are still sent.
     */
    fun mapPlayerControlAction(event: OverlayActionEvent): ClickType =
        when (event.action) {
            PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_PLAY -> ClickType.PLAY
            PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_PAUSE -> ClickType.PAUSE
            // Forward seeks split by context: within the ad break they are FORWARD, within content
            // SKIPFWD.
            PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_SEEK_FORWARD -> ClickType.FORWARD
            PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_SEEK_BACK -> ClickType.REWIND
            PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_SEEK_BACK_CONTENT -> ClickType.REWIND
            PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_SEEK_FORWARD_CONTENT -> ClickType.SKIPFWD
            PlayerControlsEvent.Dismiss -> ClickType.CLOSE
            PlayerControlsEvent.ScrubbingStarted -> ClickType.SCRUB
            PlayerControlsEvent.PlayNext -> ClickType.COMBINED_TRACK_SELECTION
            PlayerControlsEvent.AdBreakContentSource -> ClickType.PLAYBUTTON
            else -> ClickType.NONE
        }

    /**
     * Skip actions other than intro and recap become NONE, and onOverlayEvent still sends them.
     */
    fun mapSkipSectionAction(event: SkipSectionEvent): ClickType =
        when (event.action) {
            SkipSectionAction.SkipIntro -> ClickType.SKIPINTRO
            SkipSectionAction.SkipRecap -> ClickType.SKIPRECAP
            else -> ClickType.NONE
        }

    /**
     * Any track-selection action outside these three becomes NONE and is still sent.
     */
    fun mapTrackSelectionAction(event: TrackSelectionEvent): ClickType =
        when (event.action) {
            TrackSelectionAction.SelectAudioTrack -> ClickType.SELECTAUDIO
            TrackSelectionAction.SelectTextTrack -> ClickType.CLOSEDCAPTION
            TrackSelectionAction.ResetSelection -> ClickType.CROSS_BUTTON
            else -> ClickType.NONE
        }

    fun sendComponentEvent(element: ClickType) {
        // Both the item id and the name come from componentEventTriggers only when a collection
        // item is set; otherwise both are null.
        val itemId = collectionItem?.let { componentEventTriggers.collectionItemId(it) }
        val contentType = video
        val itemUrn = when {
            // Inside an ad break the name is the literal "ad", whatever the collection item is.
            isInAdBreak -> "ad"
            else -> collectionItem?.let { componentEventTriggers.collectionItemName(it) }
        }
        // The click-through URL goes out on every event, including non-ad clicks, whenever a
        // previous ad set it and no later range event cleared it.
        componentEventTriggers.sendEvent(ComponentEvent(itemId, element, contentType, itemUrn, clickThroughUrl, internalName))
    }

    fun handleErrorAction(action: ErrorAction) {
        // Each of these three whens covers every ErrorAction subtype without an else, so a new
        // subtype needs a branch in all three. Retry is reported against the login component, Back
        // against the previous screen and Dismiss against the current screen.
        val component = when (action) {
            is RetryAction -> ComponentType.LOGIN.label()
            is BackAction -> eventTracker.screenInfo.previousScreen
            is DismissAction -> eventTracker.screenInfo.currentScreen
        }

        // Retry is tracked as LINK_TV_PROVIDER and Dismiss as RETRY.
        val element = when (action) {
            is RetryAction -> ClickType.LINK_TV_PROVIDER
            is BackAction -> ClickType.BACKBUTTON
            is DismissAction -> ClickType.RETRY
        }

        // The pressed button's label becomes the click position.
        val position = when (action) {
            is RetryAction -> action.buttonText
            is BackAction -> action.buttonText
            is DismissAction -> action.buttonText
        }

        eventTracker.trackClick(
            ClickEvent(
                clickName = element.label(),
                position = position,
                currentScreen = component,
            ),
        )
    }

    fun trackPlayerErrorPage() {
        // Position is fixed at 0. Load and paint times are read from the timer at the moment of
        // this call.
        val event = BrowseEvent(ComponentType.PLAYER_ERROR_PAGE.label(), 0, contentLoadTime = screenLoadTimer.contentLoadTime, screenPaintTime = screenLoadTimer.screenPaintTime)
        eventTracker.trackBrowse(event)
    }

    /**
     * Both this method and trackCast delegate straight to componentEventTriggers without adding
     * any player context.
     */
    fun triggerCollectionItemEvent(collectionItem: CollectionItem) {
        componentEventTriggers.triggerCollectionItemEvent(collectionItem)
    }
    fun trackCast(itemId: String, castType: CastType) = componentEventTriggers.trackCast(itemId, castType)
}
