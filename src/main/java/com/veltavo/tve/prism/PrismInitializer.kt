/*
 * Initialises the PRISM SDK after configuration has loaded, but only when the features config has
 * prismJS enabled set to true. start subscribes to the config-loaded stream. Each emission checks
 * again that config is available, reads the flag and, if it is true, calls PrismManager.initPrism
 * with the context passed to start.
 */
package com.veltavo.tve.prism

import android.content.Context
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

class PrismInitializer(private val getConfigUseCase: GetConfigUseCase) {
    /**
     * Owns the config-loaded subscription created in subscribeToConfig.
     */
    private val disposables = CompositeDisposable()

    private fun subscribeToConfig(context: Context, prismManager: PrismManager) {
        // Every emission runs the check again, so initPrism runs once for each emission that finds
        // the flag true.
        getConfigUseCase.observeConfigLoaded().subscribe {
            initPrismIfEnabled(context, prismManager)
        }.addTo(disposables)
    }

    private fun initPrismIfEnabled(application: Context, prismManager: PrismManager) {
        Timber.d("sonic data received...initialise prism")
        // If the features config, prismJS or enabled is null, nothing happens. Only an explicit
        // true reaches initPrism.
        if (getConfigUseCase.isConfigAvailable()) {
            getConfigUseCase.getFeaturesConfig()
                ?.prismJS
                ?.enabled
                ?.let { enabled ->
                    if (enabled) {
                        prismManager.initPrism(application)
                    }
                }
        }
    }

    /**
     * No initialisation happens before this is called and the stream then emits.
     */
    fun start(application: Context, prismManager: PrismManager) {
        subscribeToConfig(application, prismManager)
    }
}
