/*
 * Logs clicks, tracking events and browse events and publishes each kind on its own hot subject.
 * Each click is also offered to the screen click tracker along with the current page name, and any
 * tracking event it builds goes out as well. Setting currentPage records each page move in
 * screenInfo.
 */
package com.veltavo.tve.eventtracker

import com.veltavo.tve.eventmanager.ScreenClickTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.eventtracker.common.model.TrackingEvent
import io.reactivex.subjects.PublishSubject
import logging.Logger

/**
 * Reports the user's clicks to the app's analytics stream and log; a click that leads to or is made
 * on a tracked screen is reported again as a tracking event for that screen.
 */
class EventTracker(private val screenClickTracker: ScreenClickTracker = ScreenClickTracker()) {

    val clickEvents: PublishSubject<ClickEvent> = PublishSubject.create()

    /** Tracking events: the screens' clicks and the player's milestones. */
    val trackingEvents: PublishSubject<TrackingEvent> = PublishSubject.create()

    /**
     * Same as trackClickEvent.
     */
    fun trackClick(event: ClickEvent) = trackClickEvent(event)

    fun trackClickEvent(event: ClickEvent) {
        Logger.debug("click %s -> %s on %s", event.clickName, event.destinationId, event.showLabel)
        clickEvents.onNext(event)
        // A null page name is passed as empty; when buildTrackingEvent returns null, only the
        // click is published.
        screenClickTracker.buildTrackingEvent(currentPage.pageName.orEmpty(), event)?.let(::trackEvent)
    }

    fun trackEvent(event: TrackingEvent) {
        Logger.debug("tracking %s: %s on %s", event.name, event.itemId, event.targetScreen ?: event.currentScreen)
        trackingEvents.onNext(event)
    }

    /** The page the user is on, as the screens name it; null before one has. */
    data class Page(val pageName: String?)

    /** The screen the user is on and the one before it, as [currentPage] moved. */
    data class ScreenInfo(val previousScreen: String? = null, val currentScreen: String? = null)

    @Volatile
    var screenInfo: ScreenInfo = ScreenInfo()
        /**
         * Only the currentPage setter writes screenInfo.
         */
        private set

    @Volatile
    var currentPage: Page = Page(null)
        set(value) {
            // Only a change of name shifts screenInfo: setting home and then show gives
            // ScreenInfo(home, show), and setting show again leaves it unchanged.
            if (value.pageName != field.pageName) screenInfo = ScreenInfo(field.pageName, value.pageName)
            field = value
        }

    val browseEvents: PublishSubject<BrowseEvent> = PublishSubject.create()

    /**
     * Same as trackBrowseEvent.
     */
    fun trackBrowse(event: BrowseEvent) = trackBrowseEvent(event)

    fun trackBrowseEvent(event: BrowseEvent) {
        Logger.debug("browse %s (%d items)", event.title, event.numberOfItems)
        browseEvents.onNext(event)
    }
}
