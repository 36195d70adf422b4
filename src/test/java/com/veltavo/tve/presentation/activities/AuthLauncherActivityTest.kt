/*
 * Covers the three ways the app reaches the web sign-in. The first is the launcher that opens a
 * browser and comes back through a deep link. The second is AuthViewModel mapping completion
 * statuses to auth states. The third is the portability launcher. completeWebAuth is shared by the
 * first and third: it runs the LunaWebAuthActivity the caller started for a result until that
 * activity finishes, then hands its result code and intent back to the caller.
 */
package com.veltavo.tve.presentation.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import auth.AuthViewModel
import auth.CompletionStatus
import authstate.AuthState
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.presentation.EUPortabilityLauncher
import com.veltavo.luna.presentation.LunaWebAuthActivity
import com.veltavo.tve.BackendRule
import com.veltavo.tve.presentation.PartnerLogoHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AuthLauncherActivityTest {

    @get:Rule
    val backend = BackendRule()

    /** Runs the web auth screen the activity started for a result and hands the result back. */
    private fun completeWebAuth(caller: Activity) {
        // Fails if the caller did not start an activity for a result.
        val forResult = shadowOf(caller).nextStartedActivityForResult
        assertEquals(LunaWebAuthActivity::class.java.name, forResult.intent.component?.className)
        val webAuth = Robolectric.buildActivity(LunaWebAuthActivity::class.java, forResult.intent).setup().get()
        BackendRule.idleUntil { webAuth.isFinishing }
        // Delivers the web screen's result to the caller's result handling; the idle that follows
        // lets the work it posts run.
        shadowOf(caller).receiveResult(forResult.intent, shadowOf(webAuth).resultCode, shadowOf(webAuth).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun signInOpensTheWebFlowAndReturnsToTheAppLinked() {
        backend.startSession()
        val controller = Robolectric.buildActivity(AuthLauncherActivity::class.java).setup()
        // The launcher opens the browser right away during setup.
        val browser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.startsWith(backend.backend.url + "auth/redirect"))

        // the browser follows the web flow, which sends it back to the app's redirect link
        val connection = URL(browser.dataString).openConnection() as HttpURLConnection
        // With redirects turned off, the Location header gives the app's redirect link instead of
        // being followed.
        connection.instanceFollowRedirects = false
        val redirect = connection.getHeaderField("Location")
        val deepLink = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup().get()
        // The deep link screen forwards an intent, which is delivered to the launcher that is
        // still running, as a new intent.
        controller.newIntent(shadowOf(deepLink).nextStartedActivity)

        completeWebAuth(controller.get())
        assertEquals("Your TV provider is linked.", ShadowToast.getTextOfLatestToast())
        assertTrue(controller.get().isFinishing)
        // The sign-in code was exchanged for a token with the backend.
        assertTrue(backend.backend.requests.any { it.startsWith("GET /auth/token?code=code-") })
        assertEquals("Riverside Cable", GlobalContext.get().get<PartnerLogoHandler>().partnerName())

        // back on the main screen, a toast names the linked provider
        Robolectric.buildActivity(com.veltavo.luna.mobile.presentation.LunaMainActivity::class.java).setup()
        // The main screen reads the linked state when it opens and shows its toast.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(common.ViewState.isToastShowing)
    }

    @Test
    fun onlyAnEntitledLinkCountsAsSignedIn() {
        // Built with no session started, so the view model has no URL for the web flow.
        val viewModel = AuthViewModel(GlobalContext.get().get<LunaSDK>())
        // A success that is not entitled gives NotEntitled, not a signed-in state.
        viewModel.handleWebCompletionStatus(CompletionStatus.Success(entitled = false))
        assertEquals(AuthState.NotEntitled, viewModel.authState.value)
        viewModel.handleWebCompletionStatus(CompletionStatus.Failure("refused"))
        assertEquals(AuthState.Error("refused"), viewModel.authState.value)
        // no session yet: no web flow to open
        assertEquals(null, viewModel.authUrl)
    }

    @Test
    fun portabilityCheckEndsOkWhenTheBackendAllowsIt() {
        backend.startSession()
        val launcher = Robolectric.buildActivity(EUPortabilityLauncher::class.java).setup().get()
        // The portability check goes through the same web screen as the sign-in.
        completeWebAuth(launcher)
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).resultCode)
        assertTrue(launcher.isFinishing)
    }
}
