/*
 * Checks where LaunchActivity sends the user: phones get the portrait splash, tablets the
 * landscape one, and a deep link extra is opened as a view intent instead. In the phone case, the
 * splash then runs against BackendRule's fake backend until it asks for a session and starts the
 * main screen.
 */
package com.veltavo.tve.presentation.activities

import android.content.Intent
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import org.junit.Assert.assertEquals
import com.veltavo.tve.BackendRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun phoneStartsPortraitSplashWhichOpensMainScreen() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val splash = shadowOf(launch).nextStartedActivity
        assertEquals(SplashPortraitActivity::class.java.name, splash.component?.className)
        // it leaves the task, so Back from the splash or the main screen leaves the app
        assertTrue(launch.isFinishing)

        val splashActivity = Robolectric.buildActivity(SplashPortraitActivity::class.java, splash).setup().get()
        // Peeking leaves the intent in place, so the next line can still take it.
        BackendRule.idleUntil { shadowOf(splashActivity).peekNextStartedActivity() != null }
        assertEquals(LunaMainActivity::class.java.name, shadowOf(splashActivity).nextStartedActivity.component?.className)
        assertTrue(backend.backend.requests.any { it.startsWith("GET /session?") })
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletStartsLandscapeSplash() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(launch).nextStartedActivity.component?.className)
    }

    @Test
    fun deepLinkIsOpenedInsteadOfSplash() {
        val link = "tve://app/video/42"
        // The link arrives as the deep_link_url extra, and the launch screen must start an
        // ACTION_VIEW intent carrying it as data.
        val intent = Intent().putExtra("deep_link_url", link)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        val started = shadowOf(launch).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(link, started.dataString)
    }
}
