package com.veltavo.tve.eventtracker

import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import io.reactivex.subjects.PublishSubject
import logging.Logger

/** Reports the user's clicks to the app's analytics stream and log. */
class EventTracker {

    val clickEvents: PublishSubject<ClickEvent> = PublishSubject.create()

    fun trackClick(event: ClickEvent) = trackClickEvent(event)

    fun trackClickEvent(event: ClickEvent) {
        Logger.debug("click %s -> %s on %s", event.clickName, event.destinationId, event.showLabel)
        clickEvents.onNext(event)
    }

    /** The page the user is on, as the screens name it; null before one has. */
    data class Page(val pageName: String?)

    @Volatile
    var currentPage: Page = Page(null)

    val browseEvents: PublishSubject<BrowseEvent> = PublishSubject.create()

    fun trackBrowseEvent(event: BrowseEvent) {
        Logger.debug("browse %s (%d items)", event.title, event.numberOfItems)
        browseEvents.onNext(event)
    }
}
