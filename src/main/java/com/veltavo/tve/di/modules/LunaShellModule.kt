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
import com.veltavo.tve.ui.components.presenters.ChannelPlaybackPresenter
import com.veltavo.tve.ui.components.presenters.ShowsDataStatePresenter
import deeplink.DeepLinker

/**
 * The app shell's definitions that compile today: the Luna SDK, the session start and what the
 * page templates inject. AppModuleDefinition (parked) holds the LunaSDK and FeatureManager
 * definitions too: when it comes in, those two leave this module.
 */
val LunaShellModule = module {
    single<LunaSDK> { LunaSDK() }
    single<FeatureManager> { get<LunaSDK>().getFeatureManager() }
    single { GetConfigUseCase() }
    factory { ContentUseCase(get()) }
    single { LunaSessionStarter(androidContext(), get(), get(), get()) }
    single { VideoMetaDataStateObserver() }
    factory { ItemMapper() }
    single { DeepLinker() }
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
    single { EventTracker() }
    single { ApptentiveTracker() }
    single { ComponentEventTriggers() }
    single { ScreenEventTriggers() }
    single { BackPressClickEvent(get()) }
    single { PartnerLogoHandler(get()) }
    single { ShowsDataStatePresenter() }
    single { ChannelPlaybackPresenter() }
    viewModel { AuthViewModel(get()) }
    viewModel { PortabilityViewModel() }
    viewModel { SearchViewModel() }
    viewModel { AppInfoViewModel(androidContext(), get(), get()) }
}
