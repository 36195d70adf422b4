/*
 * Declares a Koin module that wires the app's shared services: each single is built once, when
 * first requested, and reused, while each factory builds a new instance on every request.
 * Constructor arguments come from get(), which Koin resolves by the parameter's type from whatever
 * modules are loaded, so every such type must be bound somewhere before it is first requested. The
 * tabbed presenter, consent controller, ad-tech publisher collector and event visitor are partly
 * built inline from concrete classes rather than resolved. FeatureManager is derived from the
 * LunaSDK single, so both come from the same SDK instance.
 */
package com.veltavo.tve.di.modules

import androidx.preference.PreferenceManager
import com.braze.Braze
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.common.system.SystemProvider
import com.veltavo.eventstreamcast.EventStreamCastClient
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.features.FeatureManager
import com.veltavo.luna.templateengine.layoutManager.LayoutManagerFactory
import com.veltavo.tve.LunaSdkFeatureInitializer
import com.veltavo.tve.LunaSdkSessionLoader
import com.veltavo.tve.adtech.AdTechPreferences
import com.veltavo.tve.adtech.AdTechPreferencesImpl
import com.veltavo.tve.adtech.PublisherCollector
import com.veltavo.tve.adtech.callbacks.TrackerEventCallback
import com.veltavo.tve.adtech.callbacks.TrackerStreamCallback
import com.veltavo.tve.adtech.publishers.AdTechPublisher
import com.veltavo.tve.adtech.state.AdStateStore
import com.veltavo.tve.adtech.state.DefaultAdStateStore
import com.veltavo.tve.braze.BrazeManager
import com.veltavo.tve.braze.BrazeTracker
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.deeplink.DeepLinkHandler
import com.veltavo.tve.eventmanager.analytictrackers.AnalyticTrackers
import com.veltavo.tve.onetrust.OneTrustAnalytics
import com.veltavo.tve.onetrust.OneTrustConfigBuilder
import com.veltavo.tve.onetrust.OneTrustConsentNotifier
import com.veltavo.tve.onetrust.OneTrustManager
import com.veltavo.tve.onetrust.OneTrustWrapper
import com.veltavo.tve.onetrust.consents.ConsentsController
import com.veltavo.tve.presentation.TabbedPresenter
import com.veltavo.tve.presentation.factories.tabbed.TabbedPageFactory
import com.veltavo.tve.presentation.factories.tabbed.TabbedPageFactoryExtended
import com.veltavo.tve.prism.PrismInitializer
import com.veltavo.tve.prism.PrismManager
import com.veltavo.tve.provider.AppVersionChecker
import com.veltavo.tve.provider.VersionChecker
import com.veltavo.tve.ui.components.factories.splash.SplashFactoryBase
import com.veltavo.tve.ui.components.factories.splash.SplashFactoryImpl
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import com.veltavo.tve.ui.components.views.tabbed.content.ContentGridTabbedPageFocusLayoutManager
import com.veltavo.tve.utils.ActivityUtils
import com.ralranex.adtech.dplus.eventstream.EventStreamFactory
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val AppModuleDefinition = module {

    // Bound under the SystemProvider interface, so consumers must ask for SystemProvider rather
    // than CommonSystemFactory to receive this instance.
    single<SystemProvider> { CommonSystemFactory() }
    single<LunaSDK> { LunaSDK() }

    single<DeepLinkHandler> { DeepLinkHandler(get()) }

    single<AnalyticTrackers> {
        AnalyticTrackers(get(), get(), get(), get(), get())
    }

    // As a factory, each injection point gets its own client rather than a shared one.
    factory<EventStreamCastClient> { EventStreamCastClient(get()) }

    single<LunaSdkFeatureInitializer> {
        // Each of the thirteen get() calls resolves by the type of the matching constructor
        // parameter, so adding or reordering parameters needs matching bindings available.
        LunaSdkFeatureInitializer(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    single<LunaSdkSessionLoader> {
        LunaSdkSessionLoader(get(), get(), get(), get())
    }

    // The presenter receives two page factories tagged "page" and "tabbed-page"; only the second
    // gets a layout manager factory, which builds a ContentGridTabbedPageFocusLayoutManager from
    // the span count and orientation it is given.
    single<TabbedPresenter> {
        TabbedPresenter(
            listOf(
                TabbedPageFactory("page"),
                TabbedPageFactoryExtended(
                    "tabbed-page",
                    object : LayoutManagerFactory {
                        override fun createLayoutManager(
                            spanCount: Int,
                            orientation: Int
                        ): ContentGridTabbedPageFocusLayoutManager {
                            return ContentGridTabbedPageFocusLayoutManager(
                                spanCount,
                                orientation
                            )
                        }
                    }
                )
            )
        )
    }
    // Obtained from the LunaSDK single rather than constructed, so resolving FeatureManager first
    // forces LunaSDK to be created.
    single<FeatureManager> { get<LunaSDK>().getFeatureManager() }

    // OneTrustManager gets its own OneTrustWrapper built inline rather than resolved through
    // get(), so it does not share an instance with the factory binding below.
    single<ConsentsController> {
        OneTrustManager(
            get(),
            OneTrustWrapper(OTPublishersHeadlessSDK(androidContext())),
            OneTrustConfigBuilder(),
            OneTrustAnalytics(get(), get()),
            OneTrustConsentNotifier(),
            get()
        )
    }

    // Each request builds a fresh wrapper around a new OTPublishersHeadlessSDK for the application
    // context.
    factory<OneTrustWrapper> { OneTrustWrapper(OTPublishersHeadlessSDK(androidContext())) }

    // A new wrapper per request, but all read and write the app's default shared preferences, so
    // stored values are shared between them.
    factory<AdTechPreferences> {
        AdTechPreferencesImpl(
            PreferenceManager.getDefaultSharedPreferences(
                androidContext()
            )
        )
    }

    // Each request builds a new collector whose publisher list holds a single AdTechPublisher.
    factory<PublisherCollector> {
        PublisherCollector(
            listOf(AdTechPublisher(get(), get(), get(), get(), get())),
            get()
        )
    }
    single<AdStateStore> { DefaultAdStateStore() }

    single<ActivityUtils> { ActivityUtils(get(), get()) }
    single<BrazeTracker> { BrazeTracker() }
    single<PrismInitializer> { PrismInitializer(get()) }
    single<PrismManager> { PrismManager() }
    single <BrazeManager> {
        BrazeManager(
            Braze.getInstance(get()),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<EventVisitor> {
        // Combines EventVisitor.Companion with the tracker event and stream callbacks into one
        // visitor, which all consumers then share.
        EventStreamFactory.wrapCallbacks(
            EventVisitor.Companion, TrackerEventCallback(get()), TrackerStreamCallback(get())
        )
    }

    single<MetaDataRepository> { MetaDataRepository() }
    single<BuildInformation> { BuildInformation() }
    // The named argument binds the resolved instance to the getConfigUseCase parameter explicitly.
    single<VersionChecker> { AppVersionChecker(getConfigUseCase = get()) }
    single<SplashFactoryBase> { SplashFactoryImpl(get()) }
}
