package com.veltavo.mux.di

import android.content.Context
import discovery.koin.core.Koin

object KoinHolder {
    @JvmField
    var koinInstance: Koin? = null

    @Synchronized
    fun getKoin(context: Context): Koin {
        // Builds the container once; later calls return it and ignore the passed context.
        if (koinInstance == null) {
            koinInstance = discovery.koin.dsl.b.a { app ->
                discovery.koin.android.ext.koin.a.a(app, context)
                app.e(DiModules.module)
            }.c()
        }
        // Non-null here because the synchronized block above assigns it whenever it was null.
        return koinInstance!!
    }

    /**
     * Not synchronized, so it can race with getKoin; the next getKoin after this builds a fresh
     * container.
     */
    fun stopKoin() {
        koinInstance?.a()
        koinInstance = null
    }
}
