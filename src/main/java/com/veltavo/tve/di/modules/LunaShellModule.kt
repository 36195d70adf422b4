/*
 * Registers the app shell's objects with Koin. A single entry is built once on first request and
 * then shared, a factory entry is built anew on every request, and a viewModel entry is tied to
 * its owner's lifecycle. Each get() resolves a constructor argument by its declared type when the
 * entry is first created, so every such type needs a definition in the loaded modules. The order
 * of entries inside the block doesn't matter.
 */
package com.veltavo.tve.di.modules

import com.veltavo.luna.LunaSDK
import com.veltavo.luna.features.FeatureManager
import com.veltavo.tve.LunaSessionStarter
import com.veltavo.tve.domain.usecases.ContentUseCase
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.ui.components.mappers.ItemMapper
import com.veltavo.tve.ui.components.presenters.VideoMetaDataStateObserver
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import auth.AuthViewModel
import auth.PortabilityViewModel
import com.veltavo.tve.deeplink.AccountDeeplinkRoute
import com.veltavo.tve.deeplink.DeeplinkRoute
import com.veltavo.tve.deeplink.HomeDeeplinkRoute
import com.veltavo.tve.deeplink.MyListDeeplinkRoute
import com.veltavo.tve.deeplink.PageDeeplinkRoute
import com.veltavo.tve.deeplink.SearchDeeplinkRoute
import com.veltavo.tve.deeplink.SettingsDeeplinkRoute
import com.veltavo.tve.presentation.viewmodel.SearchViewModel
import com.veltavo.tve.deeplink.WebDeeplinkRoute
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.presentation.viewmodel.AppInfoViewModel
import com.veltavo.tve.apptentive.ApptentiveTracker
import com.veltavo.tve.eventmanager.componenteventtriggers.ComponentEventTriggers
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEventTriggers
import com.veltavo.tve.eventmanager.screeneventtriggers.BackPressClickEvent
import com.veltavo.tve.presentation.PartnerLogoHandler
import com.veltavo.tve.domain.usecases.DeviceInfoUseCase
import com.veltavo.tve.ui.components.presenters.ChannelPlaybackPresenter
import com.veltavo.tve.ui.components.presenters.ShowsDataStatePresenter
import deeplink.DeepLinker
import android.preference.PreferenceManager
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.veltavo.tve.adtech.AdTechPreferences
import com.veltavo.tve.adtech.AdTechPreferencesImpl
import com.veltavo.tve.adtech.PublisherCollector
import com.veltavo.tve.adtech.publishers.AdTechPublisher
import com.veltavo.tve.adtech.state.AdStateStore
import com.veltavo.tve.adtech.state.DefaultAdStateStore
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.marketing.branch.BranchPlugin
import com.veltavo.tve.marketing.branch.BranchSdk
import com.veltavo.tve.onetrust.OneTrustAnalytics
import com.veltavo.tve.onetrust.OneTrustConfigBuilder
import com.veltavo.tve.onetrust.OneTrustConsentNotifier
import com.veltavo.tve.onetrust.OneTrustManager
import com.veltavo.tve.onetrust.OneTrustWrapper
import com.veltavo.tve.onetrust.consents.ConsentsController
import com.veltavo.tve.plugins.infrastructure.InfrastructurePlugin
import com.veltavo.tve.plugins.infrastructure.PluginRegistry
import com.veltavo.tve.prism.PrismInitializer
import com.veltavo.tve.prism.PrismManager
import com.veltavo.tve.provider.AppVersionChecker
import com.veltavo.tve.provider.VersionChecker
import com.veltavo.tve.ui.components.utils.AdvertisingIdUtils
import com.veltavo.tve.utils.ActivityUtils
import org.koin.core.qualifier.StringQualifier
import com.veltavo.adtech.eventstreams.EventVisitor
import com.ralranex.adtech.dplus.eventstream.wrapCallbacks
import com.veltavo.tve.adtech.callbacks.TrackerEventCallback
import com.veltavo.tve.adtech.callbacks.TrackerStreamCallback

/**
 * The app shell's definitions: the Luna SDK, the session start and what the page templates
 * inject. The LunaSDK and FeatureManager definitions, and the ad-tech state, consent, Prism,
 * version check, Branch and event-stream visitor definitions below, follow AppModuleDefinition's
 * and BranchPluginModules'.
 */
val LunaShellModule = module {
    // FeatureManager is taken from this one SDK instance, so both definitions share it.
    single<LunaSDK> { LunaSDK() }
    single<FeatureManager> { get<LunaSDK>().getFeatureManager() }
    // Must stay single because it holds the loaded config: the config saved into it is the one
    // that ContentUseCase and the version checker read. A factory would give each reader a fresh
    // instance with no config.
    single { GetConfigUseCase() }
    factory { ContentUseCase(get()) }
    single { LunaSessionStarter(androidContext(), get(), get(), get()) }
    single { VideoMetaDataStateObserver() }
    factory { ItemMapper() }
    single { DeepLinker() }
    // Koin keys this definition by List alone because generic arguments are erased, so a second
    // unqualified List single would collide with it.
    single<List<DeeplinkRoute>> {
        listOf(
            HomeDeeplinkRoute(),
            PageDeeplinkRoute(),
            MyListDeeplinkRoute(),
            SearchDeeplinkRoute(),
            SettingsDeeplinkRoute(),
            AccountDeeplinkRoute(),
            WebDeeplinkRoute()
        )
    }
    // One tracker serves the whole app, built with its default screen click tracker, so every
    // click, tracking and browse subscriber listens to the same subjects.
    single { EventTracker() }
    single { ApptentiveTracker() }
    // Built with no arguments; it injects the EventTracker lazily on first use.
    single { ComponentEventTriggers() }
    single { ScreenEventTriggers() }
    single { BackPressClickEvent(get()) }
    single { PartnerLogoHandler(get()) }
    single { DeviceInfoUseCase(get()) }
    single { ShowsDataStatePresenter() }
    single { ChannelPlaybackPresenter() }
    // These view models come from Koin's view-model support, one per owner, and are kept across
    // configuration changes.
    viewModel { AuthViewModel(get()) }
    viewModel { PortabilityViewModel() }
    viewModel { SearchViewModel() }
    viewModel { AppInfoViewModel(androidContext(), get(), get()) }

    single { DiscoveryEventTracker() }
    single { AdvertisingIdUtils(androidContext(), false) }
    // The consent controller wraps the headless consent SDK bound to the app context; its other
    // arguments resolve by type.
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
    // Each request gets a new wrapper, but over the same default preferences file, so all
    // instances read and write the same values.
    factory<AdTechPreferences> {
        AdTechPreferencesImpl(PreferenceManager.getDefaultSharedPreferences(androidContext()))
    }
    // Factory: each request builds a collector around a one-publisher list.
    factory<PublisherCollector> {
        PublisherCollector(
            listOf(AdTechPublisher(get(), get(), get(), get(), get())),
            get()
        )
    }
    // Single, so every reader and writer of ad state shares one store.
    single<AdStateStore> { DefaultAdStateStore() }
    single<ActivityUtils> { ActivityUtils(androidContext(), get()) }
    single<PrismInitializer> { PrismInitializer(get()) }
    single<PrismManager> { PrismManager() }
    single<BuildInformation> { BuildInformation() }
    single<VersionChecker> { AppVersionChecker(getConfigUseCase = get()) }
    // The string qualifier names this plugin, and the registry below fetches it with the same
    // string. If the two strings differed, Koin would have no definition to resolve.
    single<InfrastructurePlugin>(qualifier = StringQualifier("branchPluginQualifier")) {
        BranchPlugin(BranchSdk(), get<ActivityUtils>())
    }
    single<PluginRegistry> {
        PluginRegistry(get<InfrastructurePlugin>(qualifier = StringQualifier("branchPluginQualifier")))
    }
    // The !! turns a null result of wrapCallbacks into a NullPointerException when the visitor is
    // first requested.
    single<EventVisitor> { EventVisitor.wrapCallbacks(TrackerEventCallback(get()), TrackerStreamCallback(get()))!! }
    // The player's and screens' click trackers: a player tracker per player.
    factory { com.veltavo.tve.eventmanager.PlayerEventTracker() }
    // Gets the same shared EventTracker as the triggers above.
    single { com.veltavo.tve.eventmanager.BaseEventTracker(get()) }
    single<com.veltavo.tve.data.reporting.ReportingService> { com.veltavo.tve.data.reporting.ReportingServiceImpl(applicationContext = androidContext()) }
    single { com.veltavo.tve.data.reporting.ReportingManager(get(), get()) }
}
