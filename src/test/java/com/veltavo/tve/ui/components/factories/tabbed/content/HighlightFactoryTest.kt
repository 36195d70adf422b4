/*
 * Opens the coastal-kitchens show page and checks the highlight card: its label, and that its
 * headline is the airing still to start rather than the one already past. The wait watches the
 * headline itself because that view may not exist yet.
 */
package com.veltavo.tve.ui.components.factories.tabbed.content

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.tve.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HighlightFactoryTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun showPageHighlightsTheAiringStillToStart() {
        backend.startSession()
        val intent = Intent(ApplicationProvider.getApplicationContext(), LunaMainActivity::class.java)
            .putExtra(LunaMainActivity.EXTRA_ROUTE, "/show/coastal-kitchens")
        val main = Robolectric.buildActivity(LunaMainActivity::class.java, intent).setup().get()
        // The null-safe read counts both a missing view and empty text as not ready.
        BackendRule.idleUntil { main.findViewById<TextView>(R.id.highlight_headline)?.text?.isNotEmpty() == true }

        assertEquals("Next up on", main.findViewById<TextView>(R.id.highlight_label).text.toString())
        // The collection also holds an airing already past: only the one to come is highlighted.
        assertEquals("Morning Tide", main.findViewById<TextView>(R.id.highlight_headline).text.toString())
    }
}
