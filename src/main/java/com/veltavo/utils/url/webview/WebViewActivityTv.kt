/*
 * TV variant of the web page screen with no toolbar or config handling. It builds its presenter
 * with a ClickTracker it keeps no reference to and sends titles to DefaultTitleObserver. onCreate
 * is wrapped in New Relic tracing, and start and stop are reported to ApplicationStateMonitor.
 */
package com.veltavo.utils.url.webview

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.veltavo.dlfgo.R
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.TraceMachine
import gh.DefaultTitleObserver
import gh.WebViewPresenter
import j4.ClickTracker

@Instrumented
class WebViewActivityTv : FragmentActivity(R.layout.external_page_webview_activity_tv),
    TraceFieldInterface {
    val presenter = WebViewPresenter(this, ClickTracker(1))

    override fun onCreate(savedInstanceState: Bundle?) {
        TraceMachine.startTracing("WebViewActivityTv");
        // Repeats enterMethod until it returns without throwing NoSuchFieldError.
        while (true) {
            try {
                TraceMachine.enterMethod(null, "WebViewActivityTv#onCreate", null);
            } catch (e: NoSuchFieldError) {
                continue
            }
            break
        }
        super.onCreate(savedInstanceState)
        // Titles are handled by DefaultTitleObserver rather than an action bar.
        presenter.observeTitle(DefaultTitleObserver)
        TraceMachine.exitMethod()
    }

    override fun onStart() {
        super.onStart()
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
