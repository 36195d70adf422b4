/*
 * Screen widgets wrap what they report in ScreenEvent values and push them through a shared hot
 * subject; ImpressionTracker sends Impression events through the triggers it is given.
 */
package com.veltavo.tve.eventmanager.screeneventtriggers

import com.veltavo.tve.ui.components.models.ContentItem
import io.reactivex.subjects.PublishSubject

/** What a screen's widgets report: items seen and info dialogs opened. */
sealed class ScreenEvent {
    data class Impression(val item: ContentItem) : ScreenEvent()
    data class InfoDialogOpened(val item: ContentItem, val isNew: Boolean) : ScreenEvent()
}

/** Publishes the screens' events to whoever tracks them. */
class ScreenEventTriggers {
    /**
     * Only subscribers present at send time receive an event.
     */
    val events: PublishSubject<ScreenEvent> = PublishSubject.create()

    fun send(event: ScreenEvent) = events.onNext(event)
}

/** Reports each item shown on a screen once it is drawn. */
class ImpressionTracker(private val triggers: ScreenEventTriggers) {
    fun trackImpression(item: ContentItem) = triggers.send(ScreenEvent.Impression(item))
}
