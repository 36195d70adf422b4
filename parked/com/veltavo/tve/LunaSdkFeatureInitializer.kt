/*
 * Sets up the Luna SDK for the app. A synchronized initialize registers template components, nav
 * bar items, an analytics tracker and the app factory. It then sets the config use case, clears
 * the progress view provider, registers providers and enables the persistent device id.
 * observeSdkReady is a separate step: it waits for the SDK ready signal, then registers the video
 * plugins and starts the ad tech publishers. The session loader calls initialize first and
 * observeSdkReady later in its chain.
 */
package com.veltavo.tve

import android.content.Context
import com.veltavo.ads.click.AdClickPlugin
import com.veltavo.ads.click.AdClickPluginConfig
import com.veltavo.android.events.payloads.ClientAttributes
import com.veltavo.android.events.payloads.ProductAttributes
import com.veltavo.dlfgo.R
import com.veltavo.eventstreamcast.EventStreamCastClient
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.templateengine.ComponentsConfig
import com.veltavo.luna.templateengine.TemplateEngine
import com.veltavo.tve.adtech.PublisherCollector
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.eventmanager.analytictrackers.AnalyticTrackers
import com.veltavo.tve.presentation.AppProviders
import com.veltavo.tve.presentation.PresentationAnalytics
import com.veltavo.tve.presentation.PresentationController
import com.veltavo.tve.presentation.TabbedPresenter
import com.veltavo.tve.presentation.factories.AppFactory
import com.veltavo.tve.presentation.providers.PresentationProvider
import com.veltavo.tve.ui.components.utils.AdvertisingIdUtils
import timber.log.Timber

class LunaSdkFeatureInitializer(
    private val lunaSdk: LunaSDK,
    private val context: Context,
    private val componentFactoriesProvider: PresentationAnalytics,
    private val pageFactoriesProvider: TabbedPresenter,
    private val navBarItemsProvider: PresentationProvider,
    private val advertisingIdUtils: AdvertisingIdUtils,
    private val clientAttributes: ClientAttributes,
    private val productAttributes: ProductAttributes,
    private val getConfigUseCase: GetConfigUseCase,
    private val analyticsManager: AnalyticTrackers,
    private val eventStreamCastPluginFactory: EventStreamCastClient,
    private val progressViewFactoryProvider: PresentationController,
    private val adTechMetaPublisherRegister: PublisherCollector
) {
    /**
     * Builds a new plugin on each call, with one color resource for both the background and the
     * progress drawable, and loading shown as indeterminate from the start.
     */
    private fun createAdClickPlugin(): AdClickPlugin =
        AdClickPlugin(
            AdClickPluginConfig(
                backGroundColor = R.color.brand_highlight_alpha_25,
                progressDrawable = R.color.brand_highlight_alpha_25,
                isIndeterminateLoading = true,
                shouldDisplayProgressDrawableOnInit = true
            )
        )

    /**
     * Read and written only inside the synchronized initialize, so concurrent callers cannot both
     * run the registrations.
     */
    private var initialized: Boolean = false

    @Synchronized
    fun initialize() {
        if (initialized) return
        registerComponentsConfig()
        registerNavBarItems()
        registerAnalytics()
        registerFactories()
        initialized = true

        configureSdk()
        clearCache()
        registerProviders()
        lunaSdk.getDeviceIdFeature().persistentId().setEnabled(true)
    }

    private fun registerFactories() {
        lunaSdk.getFactoryFeature().addFactory(AppFactory())
    }

    private fun registerComponentsConfig() {
        // Pages come from pageFactoriesProvider and components from componentFactoriesProvider,
        // with the SELECTED_COMPONENTS type.
        lunaSdk.getTemplateEngine().setComponentsConfig(
            TemplateEngine.Configuration(
                componentsConfig = ComponentsConfig(
                    pageFactoriesProvider.pages,
                    componentFactoriesProvider.components
                ),
                componentsConfigType = TemplateEngine.ComponentsConfigType.SELECTED_COMPONENTS
            )
        )
    }

    private fun registerProviders() {
        lunaSdk.getProvidersFeature().register(AppProviders())
    }

    /**
     * Nothing is rethrown from the ready stream; its errors are only logged with Timber.
     */
    fun observeSdkReady() {
        lunaSdk.observeReady()
            .subscribe(
                {
                    // If ready is signalled again, this check stops the plugins from being
                    // registered twice and the publishers from starting again.
                    if (lunaSdk.getVideoPluginsFeature().isRegistered()) {
                        return@subscribe
                    }
                    lunaSdk.getVideoPluginsFeature().registerPlugins(
                        listOf(createAdClickPlugin(), eventStreamCastPluginFactory)
                    )

                    adTechMetaPublisherRegister.startPublishers()
                },
                { Timber.e(it) }
            )
    }

    private fun registerNavBarItems() {
        // Items are built with the context given to the constructor.
        lunaSdk.getNavigationFeature().setNavBarItems(navBarItemsProvider.getItems(context))
    }

    private fun configureSdk() {
        lunaSdk.setConfigUseCase(getConfigUseCase)
    }

    private fun clearCache() {
        progressViewFactoryProvider.clear()
    }

    private fun registerAnalytics() {
        lunaSdk.getAnalyticsFeature().registerTracker(analyticsManager.getAnalyticsTracker())
    }
}
