/*
 * Opens the main activity and the my-list activity against a BackendRule backend, clicks items by
 * their visible text, and checks which page opens and what the event tracker records. The click
 * helper searches the view tree for a shown TextView with exactly that text. It then climbs
 * through the view's parents to the first one with a click listener, so text inside a card reaches
 * the card's listener. Click and tracking events are collected by test observers subscribed before
 * the clicks, and their order is checked against the order of the clicks.
 */
package com.veltavo.luna.mobile.presentation

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.dlfgo.R
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.tve.BackendRule
import com.veltavo.tve.BackendRule.Companion.texts
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.presentation.activities.MyListActivity
import com.veltavo.luna.templateengine.PageLoadRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A click on a page's item opens the page of its route (a show's page, a video's watch page), as the click trackers see. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ItemClicksTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * A getter, so it resolves from whichever Koin container is running when it is used.
     */
    private val tracker get() = GlobalContext.get().get<EventTracker>()

    @After
    fun tearDown() {
        // Destroys any player session that a watch page started, then stops the player's Koin
        // unless it is already stopped, so the next test begins without either.
        PlayerKoin.getPlayerSession()?.destroy()
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    /** Clicks the first clickable view holding the text [text]. */
    private fun click(root: View, text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.isShown && view.text.toString() == text -> view
            // Depth-first in child order, so the first match in layout order wins. Views that are
            // not shown are skipped through isShown.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        val found = find(root) ?: throw AssertionError("no $text in ${texts(root)}")
        // The climb starts at the found view itself. first throws NoSuchElementException if
        // neither the view nor any of its ancestors has a click listener.
        generateSequence(found) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    private fun LunaMainActivity.opens(title: String) =
        BackendRule.idleUntil { findViewById<TextView>(R.id.page_title).text == title }

    @Test
    fun homeShowsShowPageChannelAndSearchItemsOpenTheirPages() {
        backend.startSession()
        // Subscribed before the activity is built, so no click or tracking event is missed.
        val clicks = tracker.clickEvents.test()
        val tracked = tracker.trackingEvents.test()
        val main = Robolectric.buildActivity(LunaMainActivity::class.java).setup().get()
        BackendRule.idleUntil { "S2 E1 · Harbour Lights" in texts(main.window.decorView) }

        click(main.window.decorView, "S2 E1 · Harbour Lights")
        main.opens("Harbour Lights")
        main.openRoute("/shows")
        BackendRule.idleUntil { "Coastal Kitchens" in texts(main.window.decorView) }
        click(main.window.decorView, "Coastal Kitchens")
        main.opens("Coastal Kitchens")
        // the show's page is the tracked target of the click made on the shows page
        assertEquals("/show/coastal-kitchens" to "/shows", tracked.values().last().let { it.targetScreen to it.currentScreen })
        BackendRule.idleUntil { "Morning Tide" in texts(main.window.decorView) }
        click(main.window.decorView, "Morning Tide")
        main.opens("Morning Tide")

        // a channel's page: its player plays the channel live, its schedule slots open their pages
        BackendRule.onWifi(main.application)
        main.openRoute("/channel/riverside")
        // Waits for a recorded playback request that contains channelId riverside, which shows the
        // channel page's player asked to play that channel.
        BackendRule.idleUntil { backend.backend.playbackRequests.any { it.contains("\"channelId\":\"riverside\"") } }
        BackendRule.idleUntil { "Boiler Day" in texts(main.window.decorView) }
        // Here Morning Tide is a schedule slot on the channel page, which gives the fourth entry
        // in the expected click list, a second /watch/morning-tide.
        click(main.window.decorView, "Morning Tide")
        main.opens("Morning Tide")

        main.openSearch("salt")
        // Joined into one string because the search result's text is part of a longer line, such
        // as "S2 E2 · Salt and Smoke".
        BackendRule.idleUntil { "Salt and Smoke" in texts(main.window.decorView).joinToString() }
        click(main.window.decorView, "S2 E2 · Salt and Smoke")
        main.opens("Salt and Smoke")
        assertEquals(
            listOf("/watch/harbour-lights", "/show/coastal-kitchens", "/watch/morning-tide", "/watch/morning-tide", "/watch/salt-and-smoke"),
            clicks.values().map { it.destinationId }
        )
    }

    @Test
    fun myListItemOpensItsPageInPlace() {
        backend.startSession()
        val context = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        MyListActivity.start(context, PageLoadRequest("/my-list"))
        val myList = Robolectric.buildActivity(MyListActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        BackendRule.idleUntil { "Restoration Yard" in texts(myList.window.decorView) }
        // Subscribed after the page has loaded, so only the single click below is counted.
        val clicks = tracker.clickEvents.test()
        click(myList.window.decorView, "Restoration Yard")
        // Old Engines appearing in the same activity shows that the show's page replaced my-list
        // in place.
        BackendRule.idleUntil { "Old Engines" in texts(myList.window.decorView) }
        assertEquals(listOf("/show/restoration-yard"), clicks.values().map { it.destinationId })
        // The route of the show's page is URL-encoded in the query, which is the form the
        // startsWith match expects.
        assertTrue(backend.backend.requests.any { it.startsWith("GET /pages?route=%2Fshow%2Frestoration-yard") })
    }
}
