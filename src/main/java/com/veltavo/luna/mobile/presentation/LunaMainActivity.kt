package com.veltavo.luna.mobile.presentation

import android.os.Bundle
import base.BaseActivity
import com.veltavo.dlfgo.R

/** The main screen: hosts the pages of the app. */
class LunaMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_luna_main)
    }
}
