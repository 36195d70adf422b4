/*
 * Ties the Branch SDK into the activity lifecycle and turns Branch session results into deep-link
 * navigation. initialize hands the application to the SDK. The lifecycle listener then remembers
 * the latest started or resumed activity. It also starts a Branch session for activities whose
 * manifest meta-data asks for one, and re-initialises the session on resume when the intent has
 * the force-new-session extra and data. Every session result arrives in sessionListener, which
 * either resolves a URL from the referring parameters or falls back to finishLaunchActivity. Both
 * paths end in activityUtils.handleDeepLink on the remembered activity, if it is still reachable.
 */
package com.veltavo.tve.marketing.branch

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.veltavo.dlfgo.R
import com.veltavo.luna.utils.ActivityLifecycleListener
import com.veltavo.tve.extensions.getMetaData
import com.veltavo.tve.extensions.orIfEmpty
import com.veltavo.tve.plugins.infrastructure.InfrastructurePlugin
import com.veltavo.tve.presentation.activities.LaunchActivity
import com.veltavo.tve.utils.ActivityUtils
import com.newrelic.agent.android.instrumentation.Instrumented
import io.branch.referral.Branch
import org.json.JSONObject
import timber.log.Timber
import java.lang.ref.WeakReference

@Instrumented
class BranchPlugin(
    private val branchSdk: BranchSdk,
    private val activityUtils: ActivityUtils,
) : InfrastructurePlugin {

    /**
     * Held weakly so the plugin does not keep a finished activity in memory; each navigation step
     * reads it fresh and does nothing once it has been cleared.
     */
    private var currentActivity: WeakReference<Activity>? = null

    override fun initialize(application: Application) {
        branchSdk.init(application)
    }

    override val lifecycleListener =
        object : ActivityLifecycleListener() {
            // The session is re-initialised on resume only when the activity carries the
            // force-new-session flag together with intent data.
            override fun onActivityResumed(activity: Activity) {
                super.onActivityResumed(activity)

                rememberActivity(activity)

                if (activity.hasForceNewSessionFlag()) {
                    activity.startSession()
                }
            }

            // Android starts an activity before resuming it, so the extra set here is already on
            // the intent when onActivityResumed checks it.
            override fun onActivityStarted(activity: Activity) {
                rememberActivity(activity)
                setForceNewSessionFlag(activity)
                if (activity.shouldInitSession()) {
                    branchSdk.initSession(activity, sessionListener)
                }

                if (activity.isIntegrationValid()) {
                    branchSdk.validateIntegration(activity)
                }
            }

            private fun Activity.startSession() {
                branchSdk.reInitSession(this, sessionListener)
            }

            private fun rememberActivity(activity: Activity) {
                currentActivity = WeakReference(activity)
            }

            private fun setForceNewSessionFlag(activity: Activity) {
                // Every started activity's intent gets this extra, so the resume check mostly
                // turns on whether the intent also carries data, unless the intent is replaced
                // after start.
                activity.intent.putExtra(BRANCH_FORCE_NEW_SESSION, true)
            }

            private fun Activity.hasForceNewSessionFlag(): Boolean = intent != null &&
                intent.hasExtra(BRANCH_FORCE_NEW_SESSION) &&
                intent.getBooleanExtra(BRANCH_FORCE_NEW_SESSION, false) &&
                intent.data != null

            private fun Activity.shouldInitSession(): Boolean = hasSessionFlag()

            // Reads a boolean from the activity's manifest meta-data under a key taken from a
            // string resource; no meta-data bundle or a missing key gives false.
            private fun Activity.hasSessionFlag(): Boolean = getMetaData()?.getBoolean(getString(R.string.initializes_branch_session)) ?: false

            private fun Activity.isIntegrationValid(): Boolean = hasIntegrationFlag()

            // Same lookup as hasSessionFlag with a different key, so integration validation is
            // opt-in per activity.
            private fun Activity.hasIntegrationFlag(): Boolean = getMetaData()?.getBoolean(getString(R.string.validates_branch_integration)) ?: false
        }

    /**
     * Used by both initSession and reInitSession, so first and forced sessions are routed the same
     * way.
     */
    val sessionListener = Branch.BranchReferralInitListener { referringParams, error ->
        if (error == null) {
            Timber.i(
                "Branch session initialized: ${referringParams?.toString()}",
            )
            // "+clicked_branch_link" tells whether the app was opened from a Branch link;
            // otherwise the standard open flow is used.
            val clickedBranchLink = referringParams?.optBoolean("+clicked_branch_link", false) ?: false
            if (clickedBranchLink) {
                handleReferringParams(referringParams)
            } else {
                finishLaunchActivity()
            }
        } else if (error.errorCode == -118) {
            // Branch SDK was already initialized before calling initSession, so the latest
            // referring params are handled instead.
            handleReferringParams(branchSdk.getLatestReferringParams())
            Timber.w("Branch init error: ${error.message}, errorCode = ${error.errorCode}")
        } else {
            finishLaunchActivity()
            Timber.w("Branch init error: ${error.message}")
        }
    }

    private fun handleReferringParams(referringParams: JSONObject?) {
        // Null params or missing keys give empty strings here, so a failed lookup still reaches
        // openDeepLink rather than stopping.
        val canonicalUrl = referringParams?.optString("\$canonical_url", "") ?: ""
        val deeplinkPath = referringParams?.optString("\$deeplink_path", "") ?: ""
        val desktopUrl = referringParams?.optString("\$desktop_url", "") ?: ""
        val referringLink = referringParams?.optString("~referring_link", "") ?: ""
        // The nesting sets the priority: canonical URL first, then deeplink path, desktop URL, and
        // referring link last. For example, with an empty canonical URL and a deeplink path
        // "shows/42", the deeplink path is the next candidate.
        val url = canonicalUrl.orIfEmpty(deeplinkPath.orIfEmpty(desktopUrl.orIfEmpty(referringLink)))
        openDeepLink(url)
    }

    private fun finishLaunchActivity() {
        // Only a view intent, such as one opened from a link, leads to any action; other launches
        // are left untouched.
        if (currentActivity?.get()?.intent?.action == Intent.ACTION_VIEW) {
            // If the link activity began the task, there is nothing beneath it to return to, so
            // handleDeepLink receives a null URL and decides where to go.
            if (currentActivity?.get()?.isTaskRoot == true) {
                // first activity of the task
                openDeepLink(null)
            } else {
                val className = currentActivity?.get()?.localClassName
                // Otherwise the activity sits on an existing task, and only a LaunchActivity is
                // finished to reveal what lies beneath; any other activity stays open.
                if (className == LaunchActivity::class.java.name) {
                    currentActivity?.get()?.finish()
                }
            }
        }
    }

    private fun openDeepLink(deepLinkUrl: String?) {
        currentActivity?.get()?.let { activity ->
            activityUtils.handleDeepLink(deepLinkUrl, activity)
        }
    }

    companion object {
        /**
         * Intent extra key written in onActivityStarted and read in onActivityResumed.
         */
        private const val BRANCH_FORCE_NEW_SESSION = "branch_force_new_session"
    }
}
