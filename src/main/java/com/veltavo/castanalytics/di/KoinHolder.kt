/*
 * Lazily builds one standalone Koin application with the cast module and hands that same instance
 * to every caller.
 */
package com.veltavo.castanalytics.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.koinApplication

object KoinHolder {

    private var instance: Koin? = null

    /**
     * Synchronized so that concurrent first calls build only one application.
     */
    @Synchronized
    fun getKoin(context: Context): Koin {
        instance?.let { return it }

        // The context from the first call is kept, and contexts from later calls are ignored.
        return koinApplication {
            androidContext(context)
            modules(listOf(CastDiModule.module))
        }.also { instance = it.koin }.koin
    }
}
