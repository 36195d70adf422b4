/*
 * Hosts an external web page in a toolbar screen whose colours and title visibility may come from
 * an AdClickPluginConfig passed in the intent. The presenter and click tracker are created at
 * construction; the tracker is attached in onCreate after super.onCreate. Title updates from the
 * presenter feed the action bar. onCreate is wrapped in New Relic tracing, and start and stop are
 * reported to ApplicationStateMonitor.
 */
package com.veltavo.utils.url.webview

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import com.veltavo.dlfgo.R
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.TraceMachine
import d.ColorResolver
import fh.AdClickPluginConfig
import gh.WebViewPresenter
import j4.ClickTracker

@Instrumented
class WebViewActivity : e.BaseActivity(R.layout.external_page_webview_activity),
    TraceFieldInterface {
    /**
     * Shared with the presenter below, so both see the same tracker.
     */
    val clickTracker: ClickTracker = ClickTracker(1)

    val presenter = WebViewPresenter(this, clickTracker)

    var pluginConfig: AdClickPluginConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        TraceMachine.startTracing("WebViewActivity");
        // Repeats enterMethod until it returns without throwing NoSuchFieldError.
        while (true) {
            try {
                TraceMachine.enterMethod(null, "WebViewActivity#onCreate", null);
            } catch (e: NoSuchFieldError) {
                continue
            }
            break
        }
        super.onCreate(savedInstanceState)
        clickTracker.attach(this)
        // Null when the extra is missing; every later use is null-safe, so the toolbar and status
        // bar then keep their defaults.
        pluginConfig = intent?.getParcelableExtra("AD_CLICK_PLUGIN_CONFIG")

        // First use of the lazy toolbar lookup; if the view is absent, no action bar is set and
        // the later apply blocks are skipped.
        toolbar?.let { setSupportActionBar(it) }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // The title starts hidden and is shown only if a config later sets showTitle.
            setDisplayShowTitleEnabled(false)
        }

        // A null colour from resolve leaves the toolbar background unchanged.
        ColorResolver.resolve(this, pluginConfig?.backgroundColor)?.let {
            toolbar?.setBackgroundColor(it)
        }

        ColorResolver.resolve(this, pluginConfig?.statusBarColor)?.let {
            // The translucent flag is cleared and system-bar drawing enabled because
            // statusBarColor has no effect otherwise.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = it
        }

        // Each title is set, but without a config it stays hidden from the earlier
        // setDisplayShowTitleEnabled(false).
        presenter.observeTitle { title ->
            supportActionBar?.apply {
                setTitle(title)
                pluginConfig?.let {
                    setDisplayShowTitleEnabled(it.showTitle)
                }
            }
        }
        TraceMachine.exitMethod()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up button closes the screen; the item is still passed to super, whose result is
            // returned.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    val toolbar by lazy { findViewById<Toolbar>(R.id.player_external_page_toolbar) }

    override fun onStart() {
        super.onStart()
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
