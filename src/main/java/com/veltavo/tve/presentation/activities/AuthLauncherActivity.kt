/*
 * Runs a browser-based sign-in in two stages. On creation it opens the view model's authUrl in a
 * Custom Tab, preferring Chrome, and finishes with a toast if the URL is empty or no browser can
 * open it. The browser's redirect comes back through onNewIntent, which pulls the code query
 * parameter and hands it to startWebAuth. That method starts the view model's session, launches
 * LunaWebAuthActivity for a result under request code 101, and watches authState. onActivityResult
 * then turns the returned status or a cancel into view model updates.
 */
package com.veltavo.tve.presentation.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.veltavo.dlfgo.R
import com.veltavo.luna.presentation.LunaWebAuthActivity
import com.newrelic.agent.android.background.ApplicationStateMonitor
import authstate.AuthState
import auth.AuthViewModel
import base.BaseActivity
import extensions.isNotNull
import extensions.isNotNullOrEmpty
import gauth.GoogleAuthService
import java.net.URLDecoder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import logging.Logger
import auth.WebAuthMode as AuthMode
import auth.CompletionStatus
import observers.AuthStateObserver
import viewmodel.getViewModel

class AuthLauncherActivity : BaseActivity(), KoinComponent {

    /**
     * Created on first use, which is the authUrl read in onCreate, so the view model is resolved
     * only after super.onCreate has run.
     */
    private val authViewModel by lazy {
        getViewModel(clazz = AuthViewModel::class)
    }
    private val service: GoogleAuthService by inject()

    val linkSuccessMessageRes: Int = R.string.successful_tv_provider_link

    /**
     * Both view model calls run before the launch, so the session has already begun when the
     * result reaches onActivityResult.
     */
    private fun startWebAuth(code: String) {
        authViewModel.startWebAuth(code)
        authViewModel.authSession.begin()

        val authFlowMode = AuthMode.WebLogin

        val intent = Intent(this, LunaWebAuthActivity::class.java)
        intent.putExtra("LAUNCH_MODE", authFlowMode)
        intent.putExtra("SHOULD_CLIENT_HANDLE_ERROR", true)

        // Username and password are not passed to the web auth screen
        intent.putExtra("AUTH_REQUEST_USERNAME", null as String?)
        intent.putExtra("AUTH_REQUEST_PASSWORD", null as String?)
        // Request code 101 is what lets onActivityResult pick this result out from others.
        startActivityForResult(intent, AuthReqCode)
        authViewModel.dispatch(AuthState.Loading)
        // The observer is bound to this activity's lifecycle, so it stops receiving states once
        // the activity is destroyed.
        authViewModel.authState.observe(this, AuthStateObserver(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug("onActivityResult request code $requestCode result code $resultCode")
        if (requestCode == AuthReqCode) {
            // RESULT_OK without a CompletionStatus extra, or any other result code, changes
            // nothing here.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    (data?.getSerializableExtra("COMPLETION_STATUS") as? CompletionStatus)?.let {
                        authViewModel.handleWebCompletionStatus(it)
                    }
                }
                Activity.RESULT_CANCELED -> {
                    authViewModel.dispatch(AuthState.Dismissed)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Detaches the given observer from authState, then resets the state to Loading.
     */
    fun observeAuthState(authStateObserver: Observer<AuthState>) {
        authViewModel.authState.removeObserver(authStateObserver)
        authViewModel.dispatch(AuthState.Loading)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = authViewModel.authUrl

        if (url.isNotNullOrEmpty()) {
            val builder = CustomTabsIntent.Builder()
            builder.setShowTitle(false)
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.black))
            val customTabsIntent = builder.build()

            try {
                // NO_HISTORY keeps the tab out of the back stack once the user leaves it, and
                // NEW_TASK lets it open as its own task.
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val pm: PackageManager = this.packageManager
                // Prefer Chrome for the custom tab when it is installed
                if (pm.getLaunchIntentForPackage("com.android.chrome").isNotNull()) {
                    customTabsIntent.intent.setPackage("com.android.chrome")
                }
                // If no app can handle the view intent, this throws ActivityNotFoundException and
                // the catch below ends the screen with a toast.
                customTabsIntent.launchUrl(this, Uri.parse(url))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    this,
                    R.string.browser_error_dialog_message,
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        } else {
            Toast.makeText(
                this,
                R.string.authenticated_url_is_empty,
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val url = intent?.dataString
        // The substring test looks at the whole URL, so a match elsewhere in it still passes;
        // getQueryParameter then returns null, decode throws, and the catch shows the error toast.
        if (url.isNotNull() && url?.contains("code") == true) {
            val uri: Uri = Uri.parse(url)
            try {
                val authCode = URLDecoder.decode(
                    uri.getQueryParameter("code"),
                    "UTF-8"
                )
                startWebAuth(authCode)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show()
                finish()
            }
        } else {
            Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with activityStopped in onStop so New Relic's application state monitor counts
        // this activity as visible only between the two calls.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    companion object {
        private const val AuthReqCode: Int = 101
    }
}
