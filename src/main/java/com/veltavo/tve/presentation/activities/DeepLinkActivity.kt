/*
 * Routes an incoming deep link to the right screen. Rooted devices are sent to SplashActivity with
 * the original data and action, skipping all deep link handling. Otherwise a VIEW intent has its
 * query saved for analytics and is handed to DeepLinker. The dynamicDeepLink path then decides the
 * route: app-redirect links go to AuthLauncherActivity, /review runs the Play in-app review flow,
 * and everything else goes to LaunchActivity.
 */
package com.veltavo.tve.presentation.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import analytics.AnalyticsState
import analytics.ErrorEventPublisher
import base.BaseActivity
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.dlfgo.R
import com.veltavo.tve.ui.components.utils.ErrorCategory
import com.veltavo.tve.ui.components.utils.ErrorType
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import deeplink.DeepLinker
import di.inject
import logging.Logger
import utils.SystemUtils

/**
 * DeepLinkActivity for intent handling.
 */
class DeepLinkActivity : BaseActivity() {

    private val deepLinker: DeepLinker by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SystemUtils.isDeviceRooted(this)) {
            startActivity(
                Intent(this, SplashActivity::class.java).apply {
                    data = intent?.data
                    action = intent?.action
                }
            )
            finish()
            return
        }
        if (Intent.ACTION_VIEW == intent?.action) {
            AnalyticsState.deepLinkQuery = Uri.parse(intent.dataString).query.orEmpty()
            deepLinker.collectDeepLinks(intent)
        }

        val intent = intent

        // The path is matched by substring here but exactly in the when below; a null link or path
        // reaches the else branch and opens LaunchActivity.
        if (deepLinker.dynamicDeepLink?.path?.contains("app-redirect") == true) {
            val uri = intent.data

            if (uri != null) {
                startActivity(
                    Intent(this, AuthLauncherActivity::class.java).apply {
                        data = uri
                    }
                )
                finish()
            }
        } else when (deepLinker.dynamicDeepLink?.path) {
            "/review" -> {
                val manager: ReviewManager = ReviewManagerFactory.create(this)
                // The review request is asynchronous, so every outcome, success or failure at
                // either step, ends in openLaunchActivity from a listener.
                manager.requestReviewFlow().apply {
                    addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            manager.launchReviewFlow(
                                this@DeepLinkActivity,
                                task.result
                            ).addOnCompleteListener { handler ->
                                if (handler.isSuccessful) {
                                    Logger.debug("review success")
                                    openLaunchActivity()
                                } else {
                                    handler.exception?.let { e ->
                                        reportReviewError(e.toString())
                                    } ?: reportReviewError("Launch Failed empty response")
                                    openLaunchActivity()
                                }
                            }
                        } else {
                            // There was some problem, continue regardless of the result.
                            task.exception?.let { e ->
                                reportReviewError(e.toString())
                            }
                            openLaunchActivity()
                        }
                    }
                }
                // This runs as soon as the request is queued, before any listener fires, so later
                // reads of dynamicDeepLink see null.
                deepLinker.dynamicDeepLink = null
            }
            else -> openLaunchActivity()
        }
    }

    private fun openLaunchActivity() {
        startActivity(LaunchActivity.createIntent(this))
        finish()
    }

    /**
     * Each review failure goes out as an internal general API error with code 400 and the review
     * error title; a launch failure with no exception is sent with the message Launch Failed empty
     * response.
     */
    private fun reportReviewError(errorReason: String) {
        ErrorEventPublisher().publish(
            ErrorPayload.ActionType.INTERNAL,
            ErrorType.GENERAL,
            ErrorCategory.APIERROR,
            "400",
            getString(R.string.in_app_review_error_title),
            message = errorReason
        )
    }
}
