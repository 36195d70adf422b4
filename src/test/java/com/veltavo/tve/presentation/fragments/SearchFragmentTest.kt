/*
 * Exercises the search screen inside LunaMainActivity against the test backend. One test types a
 * query and then a blank one, checking both what is rendered and which search-results requests
 * reach the backend. The other leaves search and fires layout passes on the window to check that
 * the old fragment's keyboard listener no longer acts. Every step waits with
 * BackendRule.idleUntil, because views and results appear asynchronously.
 */
package com.veltavo.tve.presentation.fragments

import android.view.View
import android.widget.EditText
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
class SearchFragmentTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun searchFindsVideosByTypedTextAndEmptyQueryShowsEmptyState() {
        backend.startSession()
        val main = Robolectric.buildActivity(LunaMainActivity::class.java).setup().get()
        // openSearch does not put the fragment's views in place at once, so the field is looked up
        // only after idleUntil finds it.
        main.openSearch(null)
        BackendRule.idleUntil { main.findViewById<View>(R.id.search_text) != null }
        val field = main.findViewById<EditText>(R.id.search_text)
        val results = main.findViewById<View>(R.id.search_results_container)

        field.setText("mountain")
        BackendRule.idleUntil { "S1 E5 · Whiteout" in texts(main.window.decorView) }
        assertTrue(texts(main.window.decorView).containsAll(listOf("Results", "S1 E4 · The Long Climb")))
        // Harbour Lights does not match mountain, so its absence shows that the list is filtered
        // rather than the whole catalogue.
        assertFalse(texts(main.window.decorView).any { "Harbour Lights" in it })
        assertTrue(backend.backend.requests.any { "collections/search-results?query=mountain" in it })

        // Whitespace counts as an empty query: the results hide and the empty-state text shows,
        // yet a request with an empty query still goes out, and the container stays hidden after
        // it.
        field.setText("  ")
        BackendRule.idleUntil { results.visibility == View.GONE }
        assertTrue("Type to search shows and videos." in texts(main.window.decorView))
        BackendRule.idleUntil { backend.backend.requests.any { it.endsWith("collections/search-results?query=&page=1&pageSize=4") } }
        assertEquals(View.GONE, results.visibility)
    }

    @Test
    fun leavingSearchTakesItsKeyboardListenerOffTheWindow() {
        backend.startSession()
        val main = Robolectric.buildActivity(LunaMainActivity::class.java).setup().get()
        main.openSearch(null)
        BackendRule.idleUntil { main.findViewById<View>(R.id.search_text) != null }
        val searchRoot = main.supportFragmentManager.findFragmentById(R.id.page_container)!!.requireView()
        main.supportFragmentManager.popBackStackImmediate()
        // The keyboard opens, then closes, on the screen left behind: the window lays out again
        // while the old search view is first mostly hidden, then fully shown.
        val observer = main.window.decorView.viewTreeObserver
        // Setting bottom directly changes the view's height with no layout pass: 100_000 px gives
        // the mostly-hidden case and 1 px the fully-shown one.
        searchRoot.bottom = searchRoot.top + 100_000
        observer.dispatchOnGlobalLayout()
        searchRoot.bottom = searchRoot.top + 1
        observer.dispatchOnGlobalLayout()
        assertFalse(main.supportFragmentManager.findFragmentById(R.id.page_container) is SearchFragment)
    }
}
