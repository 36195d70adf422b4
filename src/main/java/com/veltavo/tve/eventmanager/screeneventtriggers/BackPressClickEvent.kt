/*
 * Sends navigation clicks to the event tracker; the back button uses its click type's value as the
 * name.
 */
package com.veltavo.tve.eventmanager.screeneventtriggers

import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.ui.components.utils.ClickType

/** Reports going back: by the back button to a component, or by a control with its label. */
class BackPressClickEvent(private val eventTracker: EventTracker) {

    /** Back pressed, leading to [destination] (the screen before, when not named). */
    fun trigger(destination: String = PREVIOUS_SCREEN) = send(ClickType.BACKBUTTON.getClickValue(), destination)

    /** A control that leads back was clicked, named by its [label]. */
    fun sendEvent(label: String) = send(label, label)

    companion object {
        const val PREVIOUS_SCREEN = "previous-screen"
    }

    /**
     * Every click here is a navigation click, with the destination used as both destinationId and
     * showLabel. trigger() gives previous-screen for both, and sendEvent("close") uses "close" as
     * name, destination and label.
     */
    private fun send(name: String, destination: String) = eventTracker.trackClickEvent(
        ClickEvent(clickName = name, destinationId = destination, showLabel = destination, isNavigationClick = true)
    )
}
