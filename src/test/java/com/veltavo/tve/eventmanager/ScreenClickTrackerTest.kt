/*
 * Checks which clicks the event tracker turns into screen tracking events. Each test sends
 * ClickEvents through trackClickEvent while the current page is "/Home", then reads what the
 * trackingEvents stream recorded. The click helper fixes the item fields, so the tests vary only
 * the destination, the name, the content type and the interactive flag.
 */
package com.veltavo.tve.eventmanager

import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.eventtracker.common.model.TrackingEvent
import org.junit.Assert.assertEquals
import org.junit.Test

/** The app's clicks, as the event tracker hands them to the screen click tracker. */
class ScreenClickTrackerTest {

    private val tracker = EventTracker().apply { currentPage = EventTracker.Page("/Home") }
    /**
     * Created with the test instance, before any click, so its values hold every event emitted
     * during the test.
     */
    private val tracked = tracker.trackingEvents.test()

    /**
     * The defaults describe a link clicked in place: empty destination, link content, not
     * interactive.
     */
    private fun click(
        destination: String = "",
        name: String = "Coastal Kitchens",
        contentType: String? = "link",
        isInteractive: Boolean? = false,
    ) = tracker.trackClickEvent(
        ClickEvent(clickName = name, destinationId = destination, itemId = "item-2", title = name, position = "3", contentType = contentType, contentId = "v2", section = "rail", isInteractive = isInteractive)
    )

    @Test
    fun `a click leading to a collection's page is tracked for that page, whatever the screen`() {
        click(destination = "/Show/coastal-kitchens", contentType = "video", isInteractive = true)
        // The fields map one to one: position "3" becomes itemPosition, content type "video"
        // becomes contentURN and section "rail" becomes shelfType. The page "/Home" is
        // currentScreen and the destination is targetScreen.
        assertEquals(
            listOf(TrackingEvent(itemId = "item-2", itemPosition = "3", contentURN = "video", contentId = "v2", shelfType = "rail", currentScreen = "/Home", targetScreen = "/Show/coastal-kitchens")),
            tracked.values()
        )
    }

    @Test
    fun `a back button click is never tracked for where it leads`() {
        click(destination = "/show/coastal-kitchens", name = "back-button")
        click(destination = "/channel/riverside", name = "back-button", contentType = "collection")
        assertEquals(emptyList<TrackingEvent>(), tracked.values())
    }

    @Test
    fun `a collection or link clicked in place on a browse page is tracked for the page`() {
        click(contentType = "collection")
        click(contentType = "link")
        // With no destination, the target screen falls back to the current page.
        assertEquals(listOf("/Home", "/Home"), tracked.values().map { it.targetScreen })
    }

    @Test
    fun `nothing is tracked off the browse pages, for other content, for interactive clicks or ones that lead elsewhere`() {
        click(contentType = "video")
        click(isInteractive = null)
        click(isInteractive = true)
        click(destination = "/watch/harbour-lights")
        tracker.currentPage = EventTracker.Page("/watch/harbour-lights")
        click()
        assertEquals(emptyList<TrackingEvent>(), tracked.values())
    }
}
