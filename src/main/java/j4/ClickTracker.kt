/*
 * Keeps an ordered list of click-through URLs for one ad screen. attach seeds the list,
 * WebViewPresenter adds followed pages, and clickThroughs returns a copy.
 */
package j4

import android.app.Activity
import gh.WebViewPresenter

/**
 * Records the click-through pages an ad click opened: the page the screen was opened with, then
 * each page followed from it, at most [maxFollowedPages] of those.
 */
class ClickTracker(private val maxFollowedPages: Int) {

    private val pages = mutableListOf<String>()

    val clickThroughs: List<String>
        get() = pages.toList()

    /** Records the URL the activity was opened with, when it has one. */
    fun attach(activity: Activity) {
        // Clears the list, so a new screen starts with its opened URL as the first entry. Without
        // the extra, the old list stays as it is.
        activity.intent?.getStringExtra(WebViewPresenter.EXTRA_URL)?.let { pages.clear(); pages += it }
    }

    fun onPageFollowed(url: String) {
        // The size count includes the opened page, so a limit of 3 lets the list grow to at most 4
        // entries. A URL equal to the last entry, such as the opening load, is skipped.
        if (pages.size <= maxFollowedPages && pages.lastOrNull() != url) pages += url
    }
}
