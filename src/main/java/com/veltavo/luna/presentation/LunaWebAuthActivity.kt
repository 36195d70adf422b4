/*
 * Runs one auth call, chosen by the launch mode, on an IO thread and handles its status on the
 * main thread. Success always finishes with RESULT_OK and the status. A failure does the same only
 * when the caller asked to handle errors; otherwise the screen stays open with the reason shown.
 * The subscription is kept in work and disposed in onDestroy, so a status that arrives after the
 * screen is gone is dropped.
 */
package com.veltavo.luna.presentation

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import auth.CompletionStatus
import auth.WebAuthMode
import base.BaseActivity
import com.veltavo.dlfgo.R
import com.veltavo.luna.LunaSDK
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject

/**
 * The SDK's web auth screen: finishes the sign-in its LAUNCH_MODE names with the backend and
 * returns the COMPLETION_STATUS. A failure is returned as a result when the caller handles errors
 * (SHOULD_CLIENT_HANDLE_ERROR), otherwise shown here.
 */
class LunaWebAuthActivity : BaseActivity() {

    private val lunaSdk: LunaSDK by inject()
    private var work: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_auth)
        // A missing extra, or one of another type, gives null, which becomes a Failure status
        // rather than a crash.
        val mode = intent.getSerializableExtra(EXTRA_LAUNCH_MODE) as? WebAuthMode
        // Defaults to false, so failures are shown here unless the caller opts in.
        val clientHandlesError = intent.getBooleanExtra(EXTRA_CLIENT_HANDLES_ERROR, false)
        work = Single.fromCallable {
            when (mode) {
                WebAuthMode.WebLogin -> lunaSdk.getAuthFeature().completeWebLogin()
                WebAuthMode.Portability -> lunaSdk.getAuthFeature().checkPortability()
                null -> CompletionStatus.Failure("no launch mode")
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { status ->
                if (status is CompletionStatus.Failure && !clientHandlesError) {
                    findViewById<TextView>(R.id.web_auth_status).text = status.reason
                } else {
                    // RESULT_OK even for a failure the caller handles; the caller reads the status
                    // extra to tell the two apart.
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_COMPLETION_STATUS, status))
                    finish()
                }
            }
    }

    override fun onDestroy() {
        work?.dispose()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_LAUNCH_MODE = "LAUNCH_MODE"
        const val EXTRA_CLIENT_HANDLES_ERROR = "SHOULD_CLIENT_HANDLE_ERROR"
        const val EXTRA_COMPLETION_STATUS = "COMPLETION_STATUS"
    }
}
