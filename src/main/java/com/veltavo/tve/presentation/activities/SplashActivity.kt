package com.veltavo.tve.presentation.activities

import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.LunaMainActivity

/** Shows the splash screen, then opens the main screen. */
open class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        startActivity(Intent(this, LunaMainActivity::class.java))
        finish()
    }
}
