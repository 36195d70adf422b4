package com.veltavo.tve.di.modules

import com.veltavo.luna.LunaSDK
import com.veltavo.luna.features.FeatureManager
import com.veltavo.tve.LunaSessionStarter
import com.veltavo.tve.ui.components.mappers.ItemMapper
import com.veltavo.tve.ui.components.presenters.VideoMetaDataStateObserver
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The app shell's definitions that compile today: the Luna SDK, the session start and what the
 * page templates inject. AppModuleDefinition (parked) holds the LunaSDK and FeatureManager
 * definitions too: when it comes in, those two leave this module.
 */
val LunaShellModule = module {
    single<LunaSDK> { LunaSDK() }
    single<FeatureManager> { get<LunaSDK>().getFeatureManager() }
    single { LunaSessionStarter(androidContext(), get()) }
    single { VideoMetaDataStateObserver() }
    factory { ItemMapper() }
}
