/*
 * Shows an error screen with a title, a message and a retry button that uploads the app log again.
 * onCreate inflates the layout and binds its views by hand, throwing as soon as a required view is
 * absent. The button calls retry through RetryClickListener, because the activity is itself the
 * Retryable. New Relic tracing brackets onCreate, and the application state monitor is told about
 * each start and stop.
 */
package com.veltavo.tve.presentation.activities

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.viewbinding.ViewBindings
import base.BaseActivity
import com.veltavo.dlfgo.R
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import com.newrelic.agent.android.tracing.TraceMachine
import databinding.SendLogBinding
import listeners.RetryClickListener
import listeners.Retryable
import logging.LogUploader
import org.koin.android.ext.android.get

@Instrumented
class SendLogActivity: BaseActivity(), TraceFieldInterface, Retryable {

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Set only when onCreate completes; retry reads it, so using it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: SendLogBinding

    // The trace handed in is not kept; onCreate starts its own.
    override fun _nr_setTrace(trace: Trace?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate so the traced section covers the whole creation.
        TraceMachine.startTracing("SendLogActivity")
        TraceMachine.enterMethod(null, "SendLogActivity#onCreate", null);
        super.onCreate(savedInstanceState)

        // Binds the views of the layout, failing on the first one that is missing
        val view = layoutInflater.inflate(R.layout.send_log_layout, null, false)
        // missingId moves forward with each lookup, so the exception names the first view not
        // found. For example, if error_message is found but error_title is not, the message names
        // error_title's resource.
        var missingId = R.id.error_message
        val errorMessage = ViewBindings.findChildViewById<View>(view, R.id.error_message) as TextView?
        if (errorMessage != null) {
            // The layout root must be a LinearLayout, or this cast throws.
            val root = view as LinearLayout
            missingId = R.id.error_title
            val errorTitle = ViewBindings.findChildViewById<View>(view, R.id.error_title) as TextView?
            if (errorTitle != null) {
                missingId = R.id.retry_button
                val retryButton = ViewBindings.findChildViewById<View>(view, R.id.retry_button) as Button?
                if (retryButton != null) {
                    // The root is passed twice, both as the binding root and as a second view
                    // field.
                    binding = SendLogBinding(root, errorMessage, root, errorTitle, retryButton)
                    setContentView(binding.root as LinearLayout)

                    (binding.retryButton as Button).setOnClickListener(RetryClickListener(this))
                    TraceMachine.exitMethod()
                    return
                }
            }
        }
        // getResourceName returns the full package:type/entry name of the missing id.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /** Sends the log again: the screen closes once it is sent, or tells why it was not. */
    override fun retry() {
        (binding.retryButton as Button).isEnabled = false
        (binding.errorTitle as TextView).setText(R.string.send_log_sending)
        // The button is disabled before the upload starts, so a second press cannot start another
        // upload meanwhile. Success shows the sent text, then closes the screen. Failure shows the
        // error message, which may be null and then leaves the text empty, and turns the button
        // back on.
        LogUploader(get()).upload().subscribe(
            { (binding.errorTitle as TextView).setText(R.string.send_log_sent); finish() },
            { error ->
                (binding.errorTitle as TextView).setText(R.string.send_log_failed_title)
                (binding.errorMessage as TextView).text = error.message
                (binding.retryButton as Button).isEnabled = true
            }
        )
    }

    override fun onStart() {
        super.onStart()
        // Called after super.onStart, so New Relic counts this activity as started.
        ApplicationStateMonitor.getInstance().activityStarted()
    }

    override fun onStop() {
        super.onStop()
        // This mirrors onStart, so every counted start has a matching stop.
        ApplicationStateMonitor.getInstance().activityStopped()
    }
}
