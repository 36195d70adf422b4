/*
 * Opens the riverside channel page and checks the detail schedule: the next slot is shown as a
 * large widget, and the later slots as rows in air order. The large widget is found by climbing
 * from its overline view to the nearest DetailScheduleLargeWidget ancestor. tearDown also stops
 * the player's own Koin when it is still running.
 */
package com.veltavo.tve.ui.components.factories.tabbed.content

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.tve.BackendRule
import com.veltavo.tve.BackendRule.Companion.texts
import com.veltavo.tve.ui.components.views.tabbed.content.detailschedule.DetailScheduleLargeWidget
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a tall phone, so the rows below the large card are laid out
class DetailScheduleFactoryTest {

    @get:Rule
    val backend = BackendRule()

    /** The channel's page plays the channel: its player session ends with the test. */
    @org.junit.After
    fun tearDown() {
        com.veltavo.player.common.di.PlayerKoin.getPlayerSession()?.destroy()
        if (!com.veltavo.player.common.di.PlayerKoin.isStopped()) com.veltavo.player.common.di.PlayerKoin.stopKoin()
    }

    @Test
    fun channelPageShowsTheNextSlotLargeAndTheLaterSlotsInAirOrder() {
        backend.startSession()
        val intent = Intent(ApplicationProvider.getApplicationContext(), LunaMainActivity::class.java)
            .putExtra(LunaMainActivity.EXTRA_ROUTE, "/channel/riverside")
        val main = Robolectric.buildActivity(LunaMainActivity::class.java, intent).setup().get()
        BackendRule.idleUntil { "Ridge Patrol" in texts(main.window.decorView) }

        // The sequence starts at the overline itself and ends at the first parent that is not a
        // View; first throws if no ancestor is the large widget.
        val large = generateSequence(main.findViewById<android.view.View>(R.id.schedule_overline)) { it.parent as? android.view.View }
            .first { it is DetailScheduleLargeWidget }
        assertEquals("River News", large.findViewById<TextView>(R.id.schedule_headline).text.toString())
        val shown = texts(main.window.decorView)
        val rows = listOf("Morning Tide", "Ridge Patrol", "Boiler Day").map { shown.indexOf(it) }
        // Indices in the flattened text list follow the tree's order, so a list equal to its
        // sorted copy means the rows appear in that order.
        assertEquals(rows.sorted(), rows)
        // Only the first row after the large card has its header: its show's name.
        assertEquals(listOf("Coastal Kitchens"), shown.filter { it in setOf("Coastal Kitchens", "Mountain Rescue", "Restoration Yard") })
    }
}
