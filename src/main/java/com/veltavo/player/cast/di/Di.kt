/*
 * Keeps one standalone Koin application for the cast feature: initializeStub creates it once with
 * the stub modules, and initializeImpl makes sure that exists before loading a caller's module on
 * top.
 */
package com.veltavo.player.cast.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.koinApplication

internal object Di {
    private lateinit var koinApp: KoinApplication

    /**
     * Returns null instead of throwing while the lateinit field is unset, which is how
     * initializeStub spots the first call.
     */
    val koin: Koin?
        get() = if (::koinApp.isInitialized) koinApp.koin else null

    @Synchronized
    fun initializeStub(context: Context) {
        if (koin == null) {
            koinApp = koinApplication {
                androidContext(context.applicationContext)
                modules(
                    listOf(
                        castStubModule,
                        castClientStubModule,
                    ),
                )
            }
        }
    }

    @Synchronized
    fun initializeImpl(context: Context, module: Module) {
        initializeStub(context)

        // The caller's module is loaded after the stub modules, then any singles it marks for
        // eager start are built at once.
        koinApp.modules(module)
        koinApp.createEagerInstances()
    }
}
