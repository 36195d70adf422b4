/*
 * Starts the Luna session as the screen opens and acts on the result. A required update or a
 * failed start leaves the splash showing a message; anything else opens the main screen and closes
 * the splash. The subscription is held so onDestroy can drop it.
 */
package com.veltavo.tve.presentation.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import base.BaseActivity
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.tve.LunaSessionStarter
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.provider.VersionChecker
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import timber.log.Timber

/** Shows the splash screen while the Luna session starts, then opens the main screen. */
open class SplashActivity : BaseActivity() {

    private val sessionStarter: LunaSessionStarter by inject()
    private val versionChecker: VersionChecker by inject()
    private val getConfigUseCase: GetConfigUseCase by inject()
    /**
     * Null until onCreate subscribes; disposing it in onDestroy keeps a late result from touching
     * a destroyed screen.
     */
    private var start: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        start = sessionStarter.start().subscribe(
            {
                // Below the config's minimum version the app goes no further: the user must update.
                if (versionChecker.isUpdateRequired) {
                    // The config's own update message wins; with no versions or no message, the
                    // packaged text shows.
                    findViewById<TextView>(R.id.splash_status).text =
                        getConfigUseCase.getVersions()?.updateMessage ?: getString(R.string.update_required)
                } else {
                    startActivity(Intent(this, LunaMainActivity::class.java))
                    // Finishing takes the splash off the back stack, so Back from the main screen
                    // does not come back here.
                    finish()
                }
            },
            { error ->
                Timber.e(error, "Session start failed")
                findViewById<TextView>(R.id.splash_status).text =
                    getString(R.string.session_error, error.message.orEmpty())
            }
        )
    }

    override fun onDestroy() {
        start?.dispose()
        super.onDestroy()
    }
}
