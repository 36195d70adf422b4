/*
 * Boots the app process. It installs a global RxJava error handler, then starts Koin with the
 * shell, cast, app and playback modules. After that it takes singletons from the graph to start
 * plugins, Prism and consents, and starts the ad-tech publishers on the first config load only,
 * because firstElement takes a single emission.
 */
package com.veltavo.tve

import android.app.Application
import com.veltavo.tve.adtech.PublisherCollector
import com.veltavo.tve.di.modules.LunaShellModule
import com.veltavo.tve.di.modules.PlaybackModule
import com.veltavo.tve.di.modules.module
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.onetrust.consents.ConsentsController
import com.veltavo.tve.plugins.infrastructure.PluginRegistry
import com.veltavo.tve.presentation.viewmodel.castExpandedModule
import com.veltavo.tve.prism.PrismInitializer
import io.reactivex.plugins.RxJavaPlugins
import logging.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

open class TveApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Errors of work already disposed (a screen closed mid-request) are logged, not thrown.
        RxJavaPlugins.setErrorHandler { Logger.error(it, "Undeliverable error") }
        // Koin has to start before any koin.get below, since every later step resolves its object
        // from this graph.
        val koin = startKoin {
            androidContext(this@TveApplication)
            modules(listOf(LunaShellModule, castExpandedModule, module) + PlaybackModule.getModules())
        }.koin
        // PluginRegistry gets the Application itself, and it is initialized before Prism, consents
        // and the ad-tech subscription are set up.
        koin.get<PluginRegistry>().initialize(this)
        // Prism and the consent SDK start once the session's config says they are on.
        koin.get<PrismInitializer>().start(this, koin.get())
        koin.get<ConsentsController>().refreshConsents()
        // The ad state's publishers start when the Luna session is ready (its config loaded), as
        // LunaSdkFeatureInitializer.observeSdkReady starts them.
        koin.get<GetConfigUseCase>().observeConfigLoaded().firstElement().subscribe(
            { koin.get<PublisherCollector>().startPublishers() },
            { Logger.error(it, "Ad-tech publishers not started") }
        )
    }
}
