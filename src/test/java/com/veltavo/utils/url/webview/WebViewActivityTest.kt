/*
 * Checks that the web view screen loads the URL passed as WebViewPresenter.EXTRA_URL, titles its
 * action bar with the URL's host and records one click-through. It also checks that the TV
 * variant, started with no URL, finishes at once.
 */
package com.veltavo.utils.url.webview

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.veltavo.dlfgo.R
import fh.AdClickPluginConfig
import gh.WebViewPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val url = "https://ads.tve.example/offer?id=7"

    @Test
    fun clickThroughPageOpensItsUrlAndTitlesItWithTheHost() {
        // The ad-click config goes under its own extra key, with showTitle turned on.
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebViewActivity::class.java)
            .putExtra(WebViewPresenter.EXTRA_URL, url)
            .putExtra("AD_CLICK_PLUGIN_CONFIG", AdClickPluginConfig(backgroundColor = R.color.black, showTitle = true))
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.external_page_webview)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals("ads.tve.example", activity.supportActionBar?.title)
        assertEquals(listOf(url), activity.clickTracker.clickThroughs)
    }

    @Test
    fun pageWithoutUrlCloses() {
        val activity = Robolectric.buildActivity(WebViewActivityTv::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }
}
