/*
 * Holds the latest accepted deep link. collectDeepLinks stores a VIEW intent's link when its
 * scheme is APP_SCHEME or it is https on WEB_HOST, and leaves any earlier link otherwise. take
 * hands the link out once.
 */
package deeplink

import android.content.Intent
import android.net.Uri

/**
 * Holds the deep link the app was last opened with until a screen takes it: a VIEW intent's link
 * of the app's scheme or of its web host.
 */
class DeepLinker {

    @Volatile
    var dynamicDeepLink: Uri? = null

    fun collectDeepLinks(intent: Intent) {
        val link = intent.data ?: return
        // A missing link or any other action returns early and keeps the held link.
        if (intent.action != Intent.ACTION_VIEW) return
        if (link.scheme == APP_SCHEME || (link.scheme == "https" && link.host == WEB_HOST)) {
            dynamicDeepLink = link
        }
    }

    /** The link's page route ("/shows" for tve://app/page/shows), null for other links. */
    fun pageRoute(link: Uri): String? {
        val segments = link.pathSegments
        return if (segments.size >= 2 && segments[0] == PAGE_SEGMENT) "/" + segments.drop(1).joinToString("/") else null
    }

    /** Gives the held link to the caller and forgets it. */
    @Synchronized
    fun take(): Uri? = dynamicDeepLink.also { dynamicDeepLink = null }

    companion object {
        const val APP_SCHEME = "tve"
        const val WEB_HOST = "tve.example"
        private const val PAGE_SEGMENT = "page"
    }
}
