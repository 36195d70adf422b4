package com.veltavo.tve.di.modules

import com.veltavo.luna.LunaSDK
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.tve.player.playbackinforesolver.LunaPlaybackInfoProvider
import com.veltavo.tve.player.playbackinforesolver.PlaybackInfoMapper
import com.veltavo.tve.player.playbackinforesolver.PlaybackboxClient
import com.ralranex.player.sonic.pir.core.PlaybackInfoProvider
import com.ralranex.player.sonic.pir.core.SonicPlaybackInfoResolver
import com.ralranex.player.sonic.pir.mapper.DeviceInfoMapper
import com.ralranex.player.sonic.pir.mapper.DeviceMediaCapabilitiesMapper
import com.ralranex.player.sonic.pir.mapper.ErrorMapper
import com.ralranex.player.sonic.pir.mapper.PlaybackMapper
import com.ralranex.player.sonic.pir.mapper.RequestMapper
import com.veltavo.tve.cast.CastSupport
import com.veltavo.tve.domain.usecases.CastEntitlementUseCase
import com.veltavo.tve.domain.usecases.UserSessionUseCase
import com.veltavo.tve.eventmanager.EventManager
import com.veltavo.tve.player.CastControllerProvider
import com.veltavo.tve.player.CastSenderFactory
import com.veltavo.tve.player.OverlayProvider
import com.veltavo.tve.player.helper.OrientationConfigHelper
import com.veltavo.tve.player.helper.PipActivityHelper
import com.veltavo.tve.player.helper.PlaybackHelper
import com.veltavo.tve.player.helper.RemoteActionsManager
import com.veltavo.tve.player.helper.RemoteActionsMapper
import com.veltavo.tve.player.mapper.PlayerContentMapper
import com.veltavo.tve.presentation.coroutines.providers.CoroutineDispatcherProvider
import com.veltavo.tve.presentation.coroutines.providers.MainCoroutineDispatcherProvider
import com.veltavo.tve.provider.OrientationLockHelper
import com.veltavo.tve.provider.PipReceiverHolder
import com.veltavo.tve.provider.PipViewModelBridge
import com.veltavo.tve.provider.PlayerOverlayProvider
import com.veltavo.tve.provider.RemoteActionFactory
import com.veltavo.tve.provider.cast.CastControllerProviderImpl
import com.veltavo.tve.provider.cast.CastSupportImpl
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object PlaybackModule {
    // Koin definitions for the Sonic playback info resolver and its mappers
    private val playbackModule: Module = module {
        // Factory definitions build a new mapper on every injection, so no state is shared between
        // resolvers.
        factory { ErrorMapper() }
        factory { DeviceInfoMapper() }
        factory { DeviceMediaCapabilitiesMapper() }
        // PlaybackMapper's dependency is resolved by type when it is created.
        factory { PlaybackMapper(get()) }
        factory { RequestMapper() }
        // Created once and shared. Its six constructor arguments are resolved by type, including
        // the PlaybackInfoProvider defined below; without an ExtraParamProvider definition (the
        // ad SDK's) requests go without wisteria params.
        single<PlaybackInfoResolver> {
            SonicPlaybackInfoResolver(
                get(),
                getOrNull(),
                get(),
                get(),
                get(),
                get()
            )
        }
        factory { PlaybackboxClient() }
        factory { PlaybackInfoMapper() }
        single<PlaybackInfoProvider> {
            // The Luna API is read once, when this singleton is first resolved, and is then kept
            // for the app's lifetime. A LunaSDK definition must be loaded, or resolution fails.
            LunaPlaybackInfoProvider(
                get<LunaSDK>().getApi(),
                get(),
                get()
            )
        }
    }

    /**
     * What a page's player (PlayerCollectionItemView, PlayerContainerView, PlayerViewModel) takes
     * besides the player factory and its plugins (KoinModules' `module`): the item's metadata, the
     * overlay provider, the cast and picture-in-picture helpers, the session's use cases. The
     * overlay provider, cast and picture-in-picture lines follow BranchPluginModules'.
     */
    private val playerChainModule: Module = module {
        single { MetaDataRepository() }
        single { EventManager() }
        factory { PlayerContentMapper() }
        single<CoroutineDispatcherProvider> { MainCoroutineDispatcherProvider() }
        single { PlaybackHelper() }
        factory { CastSenderFactory(androidContext(), get()) }
        factory<CastControllerProvider> { CastControllerProviderImpl() }
        factory<CastSupport> { CastSupportImpl(androidContext()) }
        factory { CastEntitlementUseCase(get()) }
        factory { UserSessionUseCase(get()) }
        factory { get<LunaSDK>().getNavigationFeature() }
        single<RemoteActionsManager> { PipViewModelBridge() }
        single<OrientationConfigHelper> { OrientationLockHelper() }
        single<RemoteActionsMapper> { RemoteActionFactory() }
        // One receiver holder per player view: each registers its own receiver with its activity.
        factory<PipActivityHelper> { PipReceiverHolder() }
        factory<OverlayProvider> { PlayerOverlayProvider(get()) }
    }

    fun getModule(): Module {
        return playbackModule
    }

    /** The playback-info definitions and the page player's. */
    fun getModules(): List<Module> = listOf(playbackModule, playerChainModule)
}
