package com.veltavo.tve

import org.koin.core.context.stopKoin

/** Robolectric creates the Application anew for each test in one process: Koin's global context is stopped first. */
class TestTveApplication : TveApplication() {

    override fun onCreate() {
        stopKoin()
        super.onCreate()
    }
}
