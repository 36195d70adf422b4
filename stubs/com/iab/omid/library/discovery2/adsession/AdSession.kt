// Stands in for the OM SDK's ad session (OMSDK for Android, not served). A session records, in
// order, each call made on it and on its AdEvents and MediaEvents ([calls]); on start it loads
// each verification script from its URL, as the SDK's service script would, and records the URL
// with the HTTP status it got ([loadedScripts]). Every session created is kept in [sessions].
package com.iab.omid.library.discovery2.adsession

import android.view.View
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class AdSession private constructor(
    val configuration: AdSessionConfiguration,
    val context: AdSessionContext,
) {
    val calls = CopyOnWriteArrayList<String>()

    /** "url status" for each verification script the session loaded (status -1: not reached). */
    val loadedScripts = CopyOnWriteArrayList<String>()

    val friendlyObstructions = CopyOnWriteArrayList<Pair<View, FriendlyObstructionPurpose>>()

    var adView: WeakReference<View>? = null
        private set

    var isStarted = false
        private set

    var isFinished = false
        private set

    internal fun record(call: String) {
        calls.add(call)
    }

    fun registerAdView(view: View?) {
        adView = view?.let { WeakReference(it) }
        record("registerAdView")
    }

    /**
     * The detailedReason argument is ignored; the SDK refuses one that is too long or has
     * disallowed characters.
     */
    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, detailedReason: String?) {
        friendlyObstructions.add(view to purpose)
        record("addFriendlyObstruction $purpose")
    }

    fun removeAllFriendlyObstructions() {
        friendlyObstructions.clear()
        record("removeAllFriendlyObstructions")
    }

    fun start() {
        if (isStarted) return
        isStarted = true
        record("start")
        context.verificationScriptResources.forEach { resource ->
            thread(name = "omid-verification") { loadedScripts.add("${resource.resourceUrl} ${fetch(resource)}") }
        }
    }

    fun finish() {
        if (isFinished) return
        isFinished = true
        record("finish")
    }

    private fun fetch(resource: VerificationScriptResource): Int = try {
        (resource.resourceUrl.openConnection() as HttpURLConnection).run {
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            try {
                responseCode.also { inputStream.use { it.readBytes() } }
            } finally {
                disconnect()
            }
        }
    } catch (e: java.io.IOException) {
        -1
    }

    companion object {
        private const val TIMEOUT_MS = 10_000

        val sessions = CopyOnWriteArrayList<AdSession>()

        @JvmStatic
        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext): AdSession {
            check(com.iab.omid.library.discovery2.Omid.isActive()) { "Method called before OM SDK activation" }
            return AdSession(configuration, context).also { sessions.add(it) }
        }
    }
}
