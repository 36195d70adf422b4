/*
 * Declares the Koin module that wires the app's presentation, deeplink, reporting, cast,
 * player-helper and Branch plugin services to their implementations. Each single definition is
 * built lazily on its first lookup and then shared, while each factory definition builds a new
 * object on every lookup. Dependencies passed through get() are resolved by type from whatever
 * modules are loaded with this one. The Branch plugin is stored under a string qualifier, and
 * PluginRegistry fetches it with that same qualifier.
 */
package com.veltavo.tve.di.modules

import com.veltavo.luna.LunaSDK
import com.veltavo.luna.features.component.ComponentPresenter
import com.veltavo.luna.analytics.AnalyticsProvider
import com.veltavo.luna.mobile.presentation.dialog.LunaDialogActivity
import com.veltavo.luna.presentation.dialog.DialogHelper
import com.veltavo.tve.TveFactory
import com.veltavo.tve.cast.CastContextProvider
import com.veltavo.tve.cast.CastSender
import com.veltavo.tve.cast.CastSupport
import com.veltavo.tve.data.reporting.ReportingManager
import com.veltavo.tve.data.reporting.ReportingService
import com.veltavo.tve.data.reporting.ReportingServiceImpl
import com.veltavo.tve.deeplink.AccountDeeplinkRoute
import com.veltavo.tve.deeplink.CategoryDeeplinkRoute
import com.veltavo.tve.deeplink.ChannelDeeplinkRoute
import com.veltavo.tve.deeplink.CollectionDeeplinkRoute
import com.veltavo.tve.deeplink.DeeplinkManager
import com.veltavo.tve.deeplink.DeeplinkRoute
import com.veltavo.tve.deeplink.EpisodeDeeplinkRoute
import com.veltavo.tve.deeplink.GenreDeeplinkRoute
import com.veltavo.tve.deeplink.HomeDeeplinkRoute
import com.veltavo.tve.deeplink.LinkDeeplinkRoute
import com.veltavo.tve.deeplink.LiveDeeplinkRoute
import com.veltavo.tve.deeplink.MyListDeeplinkRoute
import com.veltavo.tve.deeplink.PageDeeplinkRoute
import com.veltavo.tve.deeplink.PlaylistDeeplinkRoute
import com.veltavo.tve.deeplink.ProfileDeeplinkRoute
import com.veltavo.tve.deeplink.ScheduleDeeplinkRoute
import com.veltavo.tve.deeplink.SearchDeeplinkRoute
import com.veltavo.tve.deeplink.SettingsDeeplinkRoute
import com.veltavo.tve.deeplink.ShowDeeplinkRoute
import com.veltavo.tve.deeplink.VideoDeeplinkRoute
import com.veltavo.tve.deeplink.WebDeeplinkRoute
import com.veltavo.tve.legacymigration.providers.LegacyMigrationProvider
import com.veltavo.tve.marketing.branch.BranchPlugin
import com.veltavo.tve.marketing.branch.BranchSdk
import com.veltavo.tve.plugins.infrastructure.InfrastructurePlugin
import com.veltavo.tve.plugins.infrastructure.PluginRegistry
import com.veltavo.tve.player.CastControllerProvider
import com.veltavo.tve.player.OverlayProvider
import com.veltavo.tve.player.helper.OrientationConfigHelper
import com.veltavo.tve.player.helper.PipActivityHelper
import com.veltavo.tve.player.helper.RemoteActionsManager
import com.veltavo.tve.player.helper.RemoteActionsMapper
import com.veltavo.tve.presentation.AppPreferencesImpl
import com.veltavo.tve.presentation.PresentationAnalytics
import com.veltavo.tve.presentation.PresentationAnalyticsImpl
import com.veltavo.tve.presentation.PresentationController
import com.veltavo.tve.presentation.PresentationControllerImpl
import com.veltavo.tve.presentation.create
import com.veltavo.tve.presentation.providers.AnalyticsProviderImpl
import com.veltavo.tve.presentation.providers.DeeplinkManagerImpl
import com.veltavo.tve.presentation.providers.LegacyMigrationProviderImpl
import com.veltavo.tve.presentation.providers.PresentationProvider
import com.veltavo.tve.presentation.providers.PresentationProviderImpl
import com.veltavo.tve.provider.PipReceiverHolder
import com.veltavo.tve.provider.PipViewModelBridge
import com.veltavo.tve.provider.OrientationLockHelper
import com.veltavo.tve.provider.PlayerOverlayProvider
import com.veltavo.tve.provider.RemoteActionFactory
import com.veltavo.tve.provider.cast.CastControllerProviderImpl
import com.veltavo.tve.provider.cast.CastMediaRouter
import com.veltavo.tve.provider.cast.CastSupportImpl
import com.veltavo.tve.sso.SsoProvider
import com.veltavo.tve.sso.SsoProviderImpl
import com.veltavo.tve.ui.components.presenters.ChannelPlaybackPresenter
import com.veltavo.tve.ui.components.presenters.ComponentPresenterImpl
import com.veltavo.tve.utils.ActivityUtils
import com.veltavo.tve.utils.AppLogger
import com.veltavo.tve.utils.AppPreferences
import com.veltavo.tve.watchnext.di.watchNextDiModules
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.module

/**
 * PluginRegistry's lookup must use this same qualifier. An unqualified get<InfrastructurePlugin>()
 * would need a separate unqualified definition, and this module declares none.
 */
val branchPluginQualifier = StringQualifier("branchPluginQualifier")

val branchPluginModule =  module {

    single<PresentationAnalytics> { PresentationAnalyticsImpl(get()) }
    single<ComponentPresenter>{ ComponentPresenterImpl(get()) }
    single<PresentationProvider>{ PresentationProviderImpl() }
    // The helper is given the activity class itself, not an instance, so no activity is created
    // when this single is built.
    single<DialogHelper>{DialogHelper(LunaDialogActivity::class.java)}
    single { ChannelPlaybackPresenter(get(), get()) }

    // Generic type arguments are erased at runtime, so Koin keys this binding by List. The routes
    // stay in the order written here.
    single<List<DeeplinkRoute>> { arrayListOf(
        HomeDeeplinkRoute(),
        ShowDeeplinkRoute(),
        VideoDeeplinkRoute(),
        LiveDeeplinkRoute(),
        ChannelDeeplinkRoute(),
        SearchDeeplinkRoute(),
        ScheduleDeeplinkRoute(),
        AccountDeeplinkRoute(),
        SettingsDeeplinkRoute(),
        CollectionDeeplinkRoute(),
        EpisodeDeeplinkRoute(),
        CategoryDeeplinkRoute(),
        PlaylistDeeplinkRoute(),
        GenreDeeplinkRoute(),
        MyListDeeplinkRoute(),
        ProfileDeeplinkRoute(),
        LinkDeeplinkRoute(),
        WebDeeplinkRoute(),
        PageDeeplinkRoute()
    ) }

    // services
    single<ReportingService> { ReportingServiceImpl(applicationContext = get()) }
    // providers
    single<LegacyMigrationProvider> { LegacyMigrationProviderImpl(get(), get()) }
    // managers
    single { ReportingManager(get(), get()) }


    // This provider is shared, but the factory below calls getCastContext() again on every
    // injection rather than caching its result.
    single{ CastContextProvider(get(), get()) }
    factory { get<CastContextProvider>().getCastContext() }
    // features() is called once, on first lookup, and that same result is handed out afterwards.
    single { get<LunaSDK>().features() }
    factory{ CastSender(context = get()) }
    // Each CastSupport gets its own new CastMediaRouter, built with the injected context.
    factory<CastSupport>{ CastSupportImpl(CastMediaRouter(context = get())) }
    // apiClient() is read from the shared LunaSDK each time a new TveFactory is built.
    factory{TveFactory(get<LunaSDK>().apiClient())}

    single<InfrastructurePlugin>(qualifier = branchPluginQualifier ) {
        // BranchSdk is constructed directly here rather than resolved from the container, so no
        // other definition shares this instance.
        BranchPlugin(BranchSdk(), get<ActivityUtils>())
    }

    // The registry is built with only the qualified Branch plugin. Resolving it forces that plugin
    // to be created first.
    single<PluginRegistry> {
        PluginRegistry(
            get<InfrastructurePlugin>(
                qualifier = branchPluginQualifier
            )
        )
    }

    single<SsoProvider> { SsoProviderImpl() }
    single <PresentationController> { PresentationControllerImpl() }
    single<AnalyticsProvider> { AnalyticsProviderImpl(get()) }
    single <AppPreferences> { AppPreferencesImpl() }
    // The binding's type comes from the declared AppLogger, which fixes what the imported create()
    // must return.
    single<AppLogger> { create() }
    single<DeeplinkManager> { DeeplinkManagerImpl() }
    // These helpers are bound only under their interface types, so asking for PipViewModelBridge
    // or the other concrete classes directly does not match these definitions.
    single<RemoteActionsManager> { PipViewModelBridge() }
    single<OrientationConfigHelper> { OrientationLockHelper() }
    single<RemoteActionsMapper> { RemoteActionFactory() }
    single<PipActivityHelper> { PipReceiverHolder() }
    // As factories, these two give every consumer a fresh instance. The overlay provider resolves
    // its dependency each time one is built.
    factory<CastControllerProvider>{ CastControllerProviderImpl() }
    factory<OverlayProvider>{PlayerOverlayProvider(get())}

    // This call runs while this module's builder lambda executes, after all the definitions above
    // are declared.
    watchNextDiModules()

}
