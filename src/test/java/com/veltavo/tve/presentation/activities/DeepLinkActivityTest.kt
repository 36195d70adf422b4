/*
 * Drives the app's deep-link entry points under Robolectric against BackendRule's backend and
 * reads which activity each link starts next. DeepLinkActivity sends a page link through
 * LaunchActivity, an app-redirect link to AuthLauncherActivity with its code, a review link
 * through LaunchActivity after publishing an error, and on test-keys builds only to
 * SplashActivity. Several tests fetch the DeepLinker from Koin's GlobalContext to see whether a
 * pending dynamic link was kept or taken. DiscoveryBlueshiftLinksActivity is checked for tracking
 * links with a redirect, without one, and with no URL at all.
 */
package com.veltavo.tve.presentation.activities

import android.content.Intent
import android.net.Uri
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.tve.BackendRule
import com.veltavo.tve.BackendRule.Companion.texts
import analytics.ErrorEventPublisher
import deeplink.DeepLinker
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeepLinkActivityTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * Builds DeepLinkActivity with an ACTION_VIEW intent for the link and runs it through create,
     * start and resume, so whatever it starts is queued on its shadow for the test to read.
     */
    private fun open(link: String) =
        Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    @Test
    fun pageLinkGoesThroughTheStartAndOpensItsPage() {
        val deepLink = open("tve://app/page/shows")
        assertEquals(LaunchActivity::class.java.name, shadowOf(deepLink).nextStartedActivity.component?.className)
        // The session starts only after the deep-link activity has run, so the link has to survive
        // until LunaMainActivity comes up and opens the page.
        backend.startSession()
        val main = Robolectric.buildActivity(LunaMainActivity::class.java).setup().get()
        BackendRule.idleUntil { "All shows" in texts(main.window.decorView) }
        // Once the page is shown, the DeepLinker's pending link is null again.
        assertNull("the link is taken once", GlobalContext.get().get<DeepLinker>().dynamicDeepLink)
    }

    @Test
    fun appRedirectGoesToSignInWithItsCode() {
        val deepLink = open("tve://app/app-redirect?code=code-1")
        val started = shadowOf(deepLink).nextStartedActivity
        assertEquals(AuthLauncherActivity::class.java.name, started.component?.className)
        assertEquals("code-1", started.data?.getQueryParameter("code"))
    }

    @Test
    fun reviewLinkWithoutPlayStoreReportsTheErrorAndGoesOnToTheApp() {
        // Subscribes before the link is opened so that the error published during the activity's
        // setup is captured.
        val errors = ErrorEventPublisher.events.test()
        val deepLink = open("tve://app/review?from=mail")
        // The redirect here does not happen during setup, hence the wait before the next started
        // activity is read.
        BackendRule.idleUntil { shadowOf(deepLink).peekNextStartedActivity() != null }
        assertEquals(LaunchActivity::class.java.name, shadowOf(deepLink).nextStartedActivity.component?.className)
        // The single error event carries only the link's query, not its path.
        assertEquals("from=mail", errors.values().single().deepLinkQuery)
        assertNull(GlobalContext.get().get<DeepLinker>().dynamicDeepLink)
    }

    @Test
    fun rootedDeviceGetsTheSplashAndNoRouting() {
        // Adds test-keys to the build tags, the test's way of presenting a rooted device.
        ShadowBuild.setTags("release-keys,test-keys")
        val deepLink = open("tve://app/page/shows")
        assertEquals(SplashActivity::class.java.name, shadowOf(deepLink).nextStartedActivity.component?.className)
        assertNull(GlobalContext.get().get<DeepLinker>().dynamicDeepLink)
    }

    @Test
    fun blueshiftLinkOpensTheLinkItStandsForAndOneWithoutIsLogged() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.tve.example/track?redir=tve%3A%2F%2Fapp%2Fmy-list"))
        val activity = Robolectric.buildActivity(DiscoveryBlueshiftLinksActivity::class.java, intent).setup().get()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("tve://app/my-list", started.dataString)
        assertTrue(activity.isFinishing)
        // A link without its deep link is one the SDK can't resolve: logged, nothing opened.
        val bare = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.tve.example/track?uid=7"))
        val plain = Robolectric.buildActivity(DiscoveryBlueshiftLinksActivity::class.java, bare).setup().get()
        assertNull(shadowOf(plain).nextStartedActivity)
        assertTrue(Logger.recentLines().last().contains("onLinkProcessingError with deeplink: https://links.tve.example/track?uid=7"))
        // Opened with no link at all: the app starts as usual.
        val none = Robolectric.buildActivity(DiscoveryBlueshiftLinksActivity::class.java, Intent(Intent.ACTION_VIEW)).setup().get()
        assertEquals(LaunchActivity::class.java.name, shadowOf(none).nextStartedActivity.component?.className)
    }
}
