/*
 * Forwards calls to the Branch SDK: set-up with the Application, and a session started or
 * re-started per activity with that activity's intent data. It also runs integration checks and
 * reads the last referring parameters.
 */
package com.veltavo.tve.marketing.branch

import android.app.Activity
import android.app.Application
import io.branch.referral.Branch
import io.branch.referral.validators.IntegrationValidator
import org.json.JSONObject

/** The app's door to the Branch SDK: set-up, the session per opened activity, its link data. */
class BranchSdk {

    fun init(application: Application) {
        Branch.getAutoInstance(application)
    }

    fun initSession(activity: Activity, listener: Branch.BranchReferralInitListener) {
        // An activity opened without an intent, or whose intent has no data, passes null as the
        // session data.
        Branch.sessionBuilder(activity).withCallback(listener).withData(activity.intent?.data).init()
    }

    fun reInitSession(activity: Activity, listener: Branch.BranchReferralInitListener) {
        Branch.sessionBuilder(activity).withCallback(listener).withData(activity.intent?.data).reInit()
    }

    fun validateIntegration(activity: Activity) {
        IntegrationValidator.validate(activity)
    }

    fun getLatestReferringParams(): JSONObject? = Branch.getInstance()?.latestReferringParams
}
