/*
 * Opens the /new route in LunaMainActivity and checks the three kinds of list the page builds from
 * its collections: schedule cards, highlight rows and detail rows. It walks the whole view tree
 * once, then picks out each kind by type. It reads their texts, visibility and tags through view
 * ids or bindings, so it checks what the factories bound and not just which text appears
 * somewhere.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.tve.BackendRule
import com.veltavo.tve.BackendRule.Companion.texts
import com.veltavo.tve.ui.components.views.contentgrid.cards.DetailListMiniWidgetWithHeader
import com.veltavo.tve.ui.components.views.contentgrid.cards.DetailScheduleCardView
import com.veltavo.tve.ui.components.views.contentgrid.cards.HighlightMiniListWidgetWithHeader
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import widgets.DetailListMiniWidget
import widgets.HighlightMiniListWidget

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp") // tall enough for all three lists to be laid out
class ListCardsFactoryTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * Depth first, parent before children: every view under the given one, itself included, in
     * layout order.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /**
     * A missing id gives null, and reading its text then throws, which fails the test at that
     * point.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun newPageShowsItsCollectionsAsScheduleCardsHighlightRowsAndDetailRows() {
        backend.startSession()
        val intent = Intent(ApplicationProvider.getApplicationContext(), LunaMainActivity::class.java)
            .putExtra(LunaMainActivity.EXTRA_ROUTE, "/new")
        val main = Robolectric.buildActivity(LunaMainActivity::class.java, intent).setup().get()
        BackendRule.idleUntil { "Oyster Beds" in texts(main.window.decorView) }
        val views = all(main.window.decorView)

        // The schedule cards: one an item of the whole collection, with the backend's label, badge and lock.
        val cards = views.filterIsInstance<DetailScheduleCardView>().associateBy { it.text(R.id.schedule_card_title) }
        // associateBy keeps insertion order, so this also checks the order in which the cards
        // appear; a duplicate title would collapse into one entry.
        assertEquals(listOf("Harbour Lights", "Salt and Smoke", "The Long Climb", "Whiteout", "Garden Minutes: Winter Beds", "Old Engines"), cards.keys.toList())
        assertEquals("S2 E1 · 25 min", cards.getValue("Harbour Lights").text(R.id.schedule_card_label))
        assertEquals("Christmas special · 25 min", cards.getValue("Salt and Smoke").text(R.id.schedule_card_label))
        assertEquals("Award winner", cards.getValue("The Long Climb").text(R.id.schedule_card_tile_badge))
        // isShown needs the view and all its ancestors to be visible, so only Whiteout's lock
        // counts as on screen.
        assertEquals(listOf("Whiteout"), cards.filterValues { it.findViewById<View>(R.id.schedule_card_lock_icon).isShown }.keys.toList())
        assertEquals("v3", cards.getValue("The Long Climb").findViewById<View>(R.id.schedule_card_title).getTag(R.id.analytics_item_id))

        // The highlight rows and the detail rows: only the first row has its header, the show's name.
        val highlights = views.filterIsInstance<HighlightMiniListWidget>()
        // Only the first highlight row is the WithHeader subclass; the check below also needs that
        // header view to be shown.
        assertEquals(listOf(true, false), highlights.map { it is HighlightMiniListWidgetWithHeader })
        assertEquals(listOf("Coastal Kitchens"), highlights.map { it.binding.header }.filter { it.isShown }.map { it.text.toString() })
        assertEquals(listOf("Morning Tide", "Harbour Lights"), highlights.map { it.binding.title.text.toString() })
        val details = views.filterIsInstance<DetailListMiniWidget>()
        assertEquals(DetailListMiniWidgetWithHeader::class.java, details.first().javaClass)
        assertEquals(listOf("Coastal Kitchens"), details.map { it.binding.header }.filter { it.isShown }.map { it.text.toString() })
        // single fails unless exactly one detail row is titled Oyster Beds.
        assertEquals("S1 E1 · 25 min", details.single { it.binding.title.text == "Oyster Beds" }.binding.label.text.toString())
    }
}
