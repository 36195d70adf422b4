/*
 * Tests the Branch plugin that the app registers: the Branch instance it sets up, and how its
 * session listener turns Branch's answers into screens to open or an extra on the launch
 * activity's intent. Activities are built with Robolectric, and the listener is called directly
 * with a JSON answer or an error.
 */
package com.veltavo.tve.marketing.branch

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.veltavo.tve.plugins.infrastructure.PluginRegistry
import com.veltavo.tve.presentation.activities.DeepLinkActivity
import com.veltavo.tve.presentation.activities.LaunchActivity
import com.veltavo.tve.presentation.activities.SplashPortraitActivity
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.validators.IntegrationValidator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BranchPluginTest {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * The registry must hold exactly one plugin, and it must be the BranchPlugin, or single() or
     * the cast fails.
     */
    private val plugin get() = GlobalContext.get().get<PluginRegistry>().plugins.single() as BranchPlugin

    @Test
    fun branchIsSetUpWithTheApplicationAndAClickedLinkOpensItsTargetInTheApp() {
        assertSame(app, Branch.getInstance()!!.context)
        // The plugin follows the activities: a link's session answer hands its canonical URL to the launch screen.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // A session answer saying a Branch link was clicked, with its canonical URL; the error is
        // null.
        plugin.sessionListener.onInitFinished(
            JSONObject().put("+clicked_branch_link", true).put("\$canonical_url", "tve://app/page/shows"),
            null
        )
        assertEquals("tve://app/page/shows", activity.intent.getStringExtra("deep_link_url"))
    }

    @Test
    fun aTappedBranchLinkOpensItsPageOnceAndALinkWithoutParametersGoesHome() {
        // Checks that the view intent reaches LaunchActivity, launches it and drains every
        // activity it started; the sequence ends at the first null.
        fun tap(link: String): List<Intent> {
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            assertEquals(LaunchActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
            val launch = Robolectric.buildActivity(LaunchActivity::class.java, view).setup().get()
            return generateSequence { shadowOf(launch).nextStartedActivity }.toList()
        }
        // One screen opens: the link's page through the deep-link screen, or the app's start.
        val page = tap("https://tve.app.link/spring?%24deeplink_path=tve%3A%2F%2Fapp%2Fpage%2Fshows").single()
        // The page's URI is the deeplink_path parameter decoded from the link.
        assertEquals(DeepLinkActivity::class.java.name, app.packageManager.resolveActivity(page, 0)!!.activityInfo.name)
        assertEquals("tve://app/page/shows", page.dataString)
        // The integration validator has recorded the launch activity as passing.
        assertTrue(IntegrationValidator.validations.contains(LaunchActivity::class.java.name to true))
        // No deep link: the referring link is no link of the app, so the app opens at its start.
        assertEquals(SplashPortraitActivity::class.java.name, tap("https://tve.app.link/plain").single().component!!.className)
    }

    @Test
    fun anAlreadyStartedSessionOpensTheLatestLinkAndANonLinkOpenLeavesTheScreen() {
        // Created and started only, not resumed, with a link whose deep-link path points at
        // search.
        val activity = Robolectric.buildActivity(
            LaunchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://tve.app.link/spring?%24deeplink_path=tve%3A%2F%2Fapp%2Fsearch"))
        ).create().start().get()
        // Cleared before and after initSession, so the assertions below see only what the listener
        // starts.
        shadowOf(activity).clearNextStartedActivities()
        BranchSdk().initSession(activity, plugin.sessionListener)
        shadowOf(activity).clearNextStartedActivities()
        // A second start answers "already initialised": the latest referring link is opened.
        plugin.sessionListener.onInitFinished(null, BranchError("already initialised", -118))
        // The path from the link the activity was opened with lands in the deep_link_url extra.
        assertEquals("tve://app/search", activity.intent.getStringExtra("deep_link_url"))
        // An open that was no Branch link closes the launch screen when it is not the task's first.
        shadowOf(activity).setIsTaskRoot(false)
        plugin.sessionListener.onInitFinished(JSONObject().put("+clicked_branch_link", false), null)
        // A non-link answer starts no screen, finishes the launch activity and sets
        // branch_force_new_session on its intent.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
        assertTrue(activity.intent.getBooleanExtra("branch_force_new_session", false))
    }
}
