/*
 * Opens the coastal-kitchens show page and checks the tabbed detail: every season is in the
 * selector and the first season's episodes are listed. A click on the second season's entry then
 * switches the list to season 2 and marks that entry selected. The recorded request, which has no
 * pageSize, shows that seasons are fetched without pagination.
 */
package com.veltavo.tve.ui.components.factories.tabbed.content

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.tve.BackendRule
import com.veltavo.tve.BackendRule.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabbedContentDetailFactoryTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun showPageListsTheFirstSeasonAndTheSelectorSwitchesSeasons() {
        backend.startSession()
        val intent = Intent(ApplicationProvider.getApplicationContext(), LunaMainActivity::class.java)
            .putExtra(LunaMainActivity.EXTRA_ROUTE, "/show/coastal-kitchens")
        val main = Robolectric.buildActivity(LunaMainActivity::class.java, intent).setup().get()
        BackendRule.idleUntil { "Oyster Beds" in texts(main.window.decorView) }
        val shown = texts(main.window.decorView)
        // the seasons are not paginated: their whole collection, past the config's page size of 4
        assertTrue(shown.containsAll(listOf("Season 1", "Season 2", "Season 3", "S1 E1", "Market Day")))
        // An exact match, so a request that carried a pageSize would not equal this string.
        assertTrue(backend.backend.requests.contains("GET /collections/coastal-kitchens?page=1"))
        assertFalse("Harbour Lights" in shown)

        val seasons = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.season_selector)
        // Adapter position 1 is the second season; its holder exists only while it is bound on
        // screen, hence the !!.
        seasons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        BackendRule.idleUntil { "Harbour Lights" in texts(main.window.decorView) }
        // Keeps only the texts inside the items list that look like an episode tag, such as S2 E1.
        val rows = texts(main.findViewById(R.id.tabbed_content_items)).filter { it.startsWith("S") && " E" in it }
        assertEquals(listOf("S2 E1", "S2 E2"), rows)
        assertTrue(seasons.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
        assertFalse("Oyster Beds" in texts(main.window.decorView))
    }
}
