/*
 * Lazily creates one private Koin application bound to a context and DiModules. The instance is
 * reused until stopKoin closes and clears it, and the next getKoin then builds a new one.
 */
package com.veltavo.mux.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.koinApplication

object KoinHolder {
    @JvmField
    var koinInstance: Koin? = null

    @Synchronized
    fun getKoin(context: Context): Koin {
        // Only the first caller's context is bound; contexts passed on later calls are ignored.
        if (koinInstance == null) {
            koinInstance = koinApplication {
                androidContext(context)
                modules(DiModules.module)
            }.koin
        }
        return koinInstance!!
    }

    fun stopKoin() {
        koinInstance?.close()
        koinInstance = null
    }
}
