/*
 * Drives the in-app web page screen as an observer of the activity's lifecycle. onCreate reads the
 * URL, sets up the web view and starts the load. Every page start is fed to the ClickTracker, and
 * every title passes through setTitle to a single TitleObserver.
 */
package gh

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.veltavo.dlfgo.R
import j4.ClickTracker

/**
 * Shows the click-through page: once the activity is created it opens the intent's URL in the
 * layout's web view, keeps the pages followed from it inside the view and reports each title (the
 * URL's host until the page names one). An activity opened without a URL is closed.
 */
class WebViewPresenter(
    private val activity: ComponentActivity,
    private val clickTracker: ClickTracker
) : DefaultLifecycleObserver {

    private var titleObserver: TitleObserver? = null
    /**
     * Holds the last title seen, so that an observer set later still gets it at once.
     */
    private var title: String? = null

    init {
        // If the activity is already created, the lifecycle replays onCreate right away, so the
        // content view holding the web view must be set by then.
        activity.lifecycle.addObserver(this)
    }

    /** The observer gets the current title at once, when there is one. */
    fun observeTitle(observer: TitleObserver) {
        titleObserver = observer
        title?.let(observer::onTitle)
    }

    override fun onCreate(owner: LifecycleOwner) {
        val url = activity.intent?.getStringExtra(EXTRA_URL)
        if (url.isNullOrBlank()) {
            activity.finish()
            return
        }
        val webView = activity.findViewById<WebView>(R.id.external_page_webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // This fires for the opening URL too, and for every page navigated to inside the view.
            // The tracker drops an entry that repeats its last one.
            override fun onPageStarted(view: WebView, pageUrl: String, favicon: Bitmap?) {
                clickTracker.onPageFollowed(pageUrl)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                // Blank or missing titles are ignored, so the host-based title stays until the
                // page supplies a real one.
                pageTitle?.takeIf { it.isNotBlank() }?.let(::setTitle)
            }
        }
        setTitle(Uri.parse(url).host ?: url)
        webView.loadUrl(url)
    }

    /**
     * This is the single path for title changes: it stores the title for later observers, then
     * notifies the current one, if there is one.
     */
    private fun setTitle(newTitle: String) {
        title = newTitle
        titleObserver?.onTitle(newTitle)
    }

    companion object {
        const val EXTRA_URL = "URL"
    }
}
