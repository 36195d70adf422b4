package com.veltavo.tve

import android.app.Application
import com.veltavo.tve.di.modules.LunaShellModule
import com.veltavo.tve.presentation.viewmodel.castExpandedModule
import io.reactivex.plugins.RxJavaPlugins
import logging.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

open class TveApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Errors of work already disposed (a screen closed mid-request) are logged, not thrown.
        RxJavaPlugins.setErrorHandler { Logger.error(it, "Undeliverable error") }
        startKoin {
            androidContext(this@TveApplication)
            modules(LunaShellModule, castExpandedModule)
        }
    }
}
