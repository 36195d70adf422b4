/*
 * Runs the main activity and the splash activity under Robolectric against a BackendRule backend,
 * and checks what the views show as backend answers arrive. The first test walks through the home
 * page, the hero carousel's advance and how it holds across rotation, the nav button to the shows
 * page, and pagination once the list is scrolled to its end. It then checks a detail row's click
 * report and back navigation. The second test closes the backend first and checks that the splash
 * reports the failure and starts no activity. Before each assertion, a step waits with
 * BackendRule.idleUntil on a condition over the texts on screen.
 */
package com.veltavo.luna.mobile.presentation

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.veltavo.tve.BackendRule
import com.veltavo.tve.BackendRule.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import com.veltavo.tve.presentation.activities.SplashActivity
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LunaMainActivityTest {

    @get:Rule
    val backend = BackendRule()

    private fun startSession() = backend.startSession()

    @Test
    fun mainScreenShowsHomePageComponentsAndNavLinkOpensAnotherPage() {
        startSession()
        // The controller is kept so that the configuration changes below are applied to this same
        // activity.
        val controller = Robolectric.buildActivity(LunaMainActivity::class.java).setup()
        val activity = controller.get()
        BackendRule.idleUntil { "Latest episodes" in texts(activity.window.decorView) }
        val home = texts(activity.window.decorView)
        assertTrue(home.containsAll(listOf("The Long Climb", "Latest episodes", "S2 E1 · Harbour Lights", "Coastal Kitchens")))
        // page size 4 from the config: the fifth item of "latest" waits for the next page
        assertFalse("Garden Minutes: Winter Beds" in home)

        // the hero carousel on top: its first page, and the advance the rotation timer posts
        val pager = activity.findViewById<androidx.viewpager2.widget.ViewPager2>(com.veltavo.dlfgo.R.id.heroViewPager)
        // The hero's current page is read from the contentDescription of the view two levels above
        // the pager.
        assertEquals("The Long Climb", (pager.parent.parent as View).contentDescription)
        // Runs one rotation step directly instead of waiting for the timer, and idling the main
        // looper then lets the pager settle on the next page.
        com.veltavo.tve.ui.components.views.hero.PageAdvancer(pager).run()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Old Engines", (pager.parent.parent as View).contentDescription)
        // turning the phone and back keeps the hero in view
        listOf("+land", "+port").forEach {
            // Setting the qualifier and passing the new configuration to the controller makes the
            // activity go through a rotation, once to landscape and once back.
            RuntimeEnvironment.setQualifiers(it)
            controller.configurationChange(activity.resources.configuration)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals("Old Engines", (pager.parent.parent as View).contentDescription)
        }

        // first throws if no Button with the text Shows is in the tree.
        buttons(activity.window.decorView).first { it.text == "Shows" }.performClick()
        BackendRule.idleUntil { "All shows" in texts(activity.window.decorView) }
        assertEquals("Shows", activity.findViewById<TextView>(com.veltavo.dlfgo.R.id.page_title).text)
        assertTrue(texts(activity.window.decorView).containsAll(listOf("Mountain Rescue", "Restoration Yard")))

        // the page fills the screen: the detail list's next page is asked once the list is scrolled to its end
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(com.veltavo.dlfgo.R.id.pageRecycler)
        // Checked before scrolling, so the page-2 request that follows can only come from the
        // scroll.
        assertFalse(backend.backend.requests.any { it.startsWith("GET /collections/latest?page=2") })
        // Scrolls by one screen height on each poll until Old Engines, which comes from the next
        // page, shows up.
        BackendRule.idleUntil { list.scrollBy(0, list.height); "Old Engines" in texts(activity.window.decorView) }

        // the detail list below the shows: header with its count, rows whose click is reported
        val selections = org.koin.core.context.GlobalContext.get()
            .get<com.veltavo.tve.eventmanager.componenteventtriggers.ComponentEventTriggers>().itemSelections.test()
        (list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).scrollToPositionWithOffset(1, 0)
        // Waits for the detail list's header to be on screen after the list is scrolled to its
        // second position.
        BackendRule.idleUntil { "Recently added" in texts(activity.window.decorView) }
        assertTrue(texts(activity.window.decorView).containsAll(listOf("6 items", "Coastal Kitchens · 25 min")))
        // The row is the parent of the first detail_row_title view found, which is the first row.
        val row = activity.findViewById<View>(com.veltavo.dlfgo.R.id.detail_row_title).parent as View
        row.performClick()
        // single() asserts that exactly one selection was reported, and position 0 is the first
        // row.
        assertEquals("shows-recent", selections.values().single().componentId)
        assertEquals(0, selections.values().single().position)

        // Back away from a page other than home goes home, as the main toolbar rules
        activity.onBackPressed()
        BackendRule.idleUntil { "Latest episodes" in texts(activity.window.decorView) }
        // The activity still not finishing shows that back went home instead of closing it.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun splashStaysAndSaysSoWhenTheBackendDoesNotAnswer() {
        // Closed before the splash starts, so every request the splash makes fails.
        backend.backend.close()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val status = splash.findViewById<TextView>(com.veltavo.dlfgo.R.id.splash_status)
        BackendRule.idleUntil { status.text.isNotEmpty() }
        assertTrue(status.text.startsWith("Could not start"))
        // No started activity means the splash stays on screen.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    /**
     * Collects every Button in the tree, depth-first in child order.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
