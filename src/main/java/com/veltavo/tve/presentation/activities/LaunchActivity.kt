/*
 * Routes the app's entry point. On start, it opens the deep link carried in the launching intent
 * as a VIEW intent, or else a splash screen chosen by whether the device is a tablet, and then
 * finishes itself. Start and stop are reported to ApplicationStateMonitor around the base
 * lifecycle calls.
 */
package com.veltavo.tve.presentation.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import analytics.InteractionEventPublisher
import base.BaseActivity
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import utils.SystemUtils

@Instrumented
class LaunchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        InteractionEventPublisher().publish(name = "back-button", position = 0)
    }

    override fun onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart()
        // A missing or empty extra counts as no link, since TextUtils.isEmpty is true for both, so
        // the splash branch runs.
        val deepLinkUrl = intent.getStringExtra("deep_link_url")
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(deepLinkUrl))
            )
        } else {
            if (SystemUtils.isTablet(applicationContext)) {
                startActivity(Intent(this, SplashActivity::class.java))
            } else {
                startActivity(Intent(this, SplashPortraitActivity::class.java))
            }
        }
        // Back from the started screen must leave the app, not start it again.
        finish()
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    companion object {
        /**
         * Sets no deep link extra, so an activity launched with this intent always goes on to a
         * splash screen.
         */
        fun createIntent(context: Context): Intent = Intent(context, LaunchActivity::class.java)
    }
}
