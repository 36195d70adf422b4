package com.veltavo.tve

import android.app.Application
import com.veltavo.tve.di.modules.LunaShellModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

open class TveApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@TveApplication)
            modules(LunaShellModule)
        }
    }
}
