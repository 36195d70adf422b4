/*
 * A function object that configures a KoinApplication: it binds the application context and
 * registers the player session, debug overlay and tracking modules as one list.
 */
package com.veltavo.di

import android.content.Context
import discovery.koin.android.ext.koin.androidContext
import discovery.koin.core.KoinApplication

class KoinAppConfigurator(private val context: Context) : (KoinApplication) -> Unit {
    override fun invoke(app: KoinApplication) {
        app.apply {
            // Passing applicationContext rather than the given context keeps the configuration
            // from holding a shorter-lived context.
            androidContext(context.applicationContext)
            modules(
                listOf(
                    KoinModules.playerSessionModule(),
                    KoinModules.debugOverlayModule(),
                    KoinModules.trackingModule()
                )
            )
        }
    }
}
