/*
 * Launches the web auth screen in portability mode for a result and turns that result into
 * portability events on the view model, which a listener bound in onCreate observes. Creation
 * starts the child screen under request code 101, and its reply arrives in onActivityResult. There
 * the result code and the returned completion status pick which event is dispatched. Start and
 * stop are reported to the app state monitor.
 */
package com.veltavo.luna.presentation

import base.BaseActivity
import android.content.Intent
import android.os.Bundle
import auth.CompletionStatus
import auth.PortabilityViewModel
import auth.WebAuthMode
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import com.newrelic.agent.android.tracing.TraceMachine
import di.InjectionComponent
import events.EUPortabilityLauncherEventListener
import logging.Logger
import model.PortabilityEvent
import viewmodel.ViewModelResolver

@Instrumented
class EUPortabilityLauncher : BaseActivity(), InjectionComponent, TraceFieldInterface {

    /**
     * Resolved on first access, which is the observe call in onCreate; the dispatches in
     * onActivityResult reuse that same instance.
     */
    val viewModel: PortabilityViewModel by lazy { ViewModelResolver.resolveViewModel(this, PortabilityViewModel::class, null, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        TraceMachine.startTracing("EUPortabilityLauncher")
        // Paired with the exitMethod call at the end of onCreate.
        TraceMachine.enterMethod(null, "EUPortabilityLauncher#onCreate", null)
        super.onCreate(savedInstanceState)
        val launchMode = WebAuthMode.Portability
        // The child screen gets the portability mode and the client-error flag set to false. Both
        // credential extras are null strings, so it receives no username or password.
        val targetIntent = Intent(this, LunaWebAuthActivity::class.java).apply {
            putExtra("LAUNCH_MODE", launchMode)
            putExtra("SHOULD_CLIENT_HANDLE_ERROR", false)
            putExtra("AUTH_REQUEST_USERNAME", null as? String)
            putExtra("AUTH_REQUEST_PASSWORD", null as? String)
        }
        // Only a fresh creation launches the child. After recreation savedInstanceState is
        // non-null, so a child already running is not started a second time. The code 101 must
        // match the check in onActivityResult.
        if (savedInstanceState == null) startActivityForResult(targetIntent, 101)

        viewModel.events.observe(this, EUPortabilityLauncherEventListener(this))

        TraceMachine.exitMethod()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug("onActivityResult request code $requestCode result code $resultCode")
        // Results for any other request code skip dispatch and go only to super.
        if (requestCode == 101) {
            // Result codes other than OK and CANCELED dispatch nothing.
            when (resultCode) {
                RESULT_CANCELED -> viewModel.dispatch(PortabilityEvent.Canceled)
                RESULT_OK -> {
                    // as? yields null when data is null, the extra is absent or it is not a
                    // CompletionStatus; in that case RESULT_OK sends no event at all.
                    val status = data?.getSerializableExtra("COMPLETION_STATUS") as? CompletionStatus
                    status?.let {
                        when (it) {
                            is CompletionStatus.Success -> viewModel.dispatch(PortabilityEvent.Succeeded)
                            is CompletionStatus.Failure -> viewModel.dispatch(PortabilityEvent.Failed)
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // Paired with activityStopped in onStop, and both run after the super call.
        ApplicationStateMonitor.getInstance().activityStarted()
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped()
    }

    // No trace is kept per instance; onCreate traces through TraceMachine directly.
    override fun _nr_setTrace(trace: Trace?) {
    }
}
