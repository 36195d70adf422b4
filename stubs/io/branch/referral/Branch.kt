// Stand-in for the Branch deep-linking SDK (not served by any registry). No server is asked: a
// session's referring parameters come from the link the activity was opened with: a link of a
// Branch link domain (a host ending in "app.link") counts as a clicked Branch link (its query
// parameters are copied, "~referring_link" is the link); any other link, or none, gives
// "+clicked_branch_link": false. A link is read once: the session marks the activity's intent
// ("branch_used"), and a later session on that intent is no click. A second init without reInit
// answers the SDK's "already initialised" error (-118).
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.json.JSONObject

class Branch private constructor(val context: Context) {

    fun interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    @Volatile
    var latestReferringParams: JSONObject? = null
        private set

    /** Sessions started, in order: the activity's class name and the link it carried. */
    val sessions: MutableList<Pair<String, Uri?>> = java.util.concurrent.CopyOnWriteArrayList()

    @Volatile
    private var sessionInitialized = false

    class InitSessionBuilder internal constructor(private val branch: Branch, private val activity: Activity) {
        private var callback: BranchReferralInitListener? = null
        private var data: Uri? = null

        fun withCallback(callback: BranchReferralInitListener) = apply { this.callback = callback }

        fun withData(data: Uri?) = apply { this.data = data }

        fun init() = branch.startSession(activity, data, callback, reInit = false)

        fun reInit() = branch.startSession(activity, data ?: activity.intent?.data, callback, reInit = true)
    }

    private fun startSession(activity: Activity, link: Uri?, callback: BranchReferralInitListener?, reInit: Boolean) {
        if (sessionInitialized && !reInit) {
            callback?.onInitFinished(null, BranchError("Session initialization already happened.", ERR_BRANCH_ALREADY_INITIALIZED))
            return
        }
        val params = JSONObject()
        if (link != null && link.host.orEmpty().endsWith(BRANCH_LINK_DOMAIN) && activity.intent?.getBooleanExtra(LINK_USED, false) != true) {
            activity.intent?.putExtra(LINK_USED, true)
            params.put("+clicked_branch_link", true)
            params.put("~referring_link", link.toString())
            link.queryParameterNames.forEach { name -> params.put(name, link.getQueryParameter(name)) }
        } else {
            params.put("+clicked_branch_link", false)
        }
        sessions += activity.javaClass.name to link
        sessionInitialized = true
        latestReferringParams = params
        callback?.onInitFinished(params, null)
    }

    companion object {
        const val ERR_BRANCH_ALREADY_INITIALIZED = -118
        private const val BRANCH_LINK_DOMAIN = "app.link"
        private const val LINK_USED = "branch_used"

        @Volatile
        private var instance: Branch? = null

        @JvmStatic
        fun getAutoInstance(context: Context): Branch = synchronized(this) {
            // One SDK object per Application (a new Application is a new process).
            val application = context.applicationContext ?: context
            instance?.takeIf { it.context === application } ?: Branch(application).also { instance = it }
        }

        @JvmStatic
        fun getInstance(): Branch? = instance

        @JvmStatic
        fun sessionBuilder(activity: Activity): InitSessionBuilder =
            InitSessionBuilder(getAutoInstance(activity), activity)
    }
}
