package com.veltavo.tve.di.modules

import com.veltavo.adtech.sdk.PlayerSdkComponents
import com.veltavo.adtech.sdk.defaultsdk.createAdSdk
import com.veltavo.castanalytics.CastPluginFactory
import com.veltavo.luna.LunaSDK
import com.veltavo.progress.ProgressReportUseCase
import com.veltavo.progress.ProgressReportingPluginFactory
import com.veltavo.tve.adtech.mapper.AdTechConfigMapper
import com.veltavo.tve.adtech.mapper.BeaconingConfigMapper
import com.veltavo.tve.adtech.mapper.ComScoreMapper
import com.veltavo.tve.adtech.mapper.DeviceMapper
import com.veltavo.tve.adtech.mapper.FreewheelMapper
import com.veltavo.tve.adtech.mapper.KantarMapper
import com.veltavo.tve.adtech.mapper.NielsenConfigMapper
import com.veltavo.tve.adtech.mapper.OpenMeasurementMapper
import com.veltavo.tve.adtech.mapper.SdkParamsMapper
import com.veltavo.tve.adtech.state.AdStateStore
import com.veltavo.tve.config.MuxConfigFactory
import com.veltavo.tve.cast.AdvertisingAnalyticsProvider
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.player.DefaultPlayerFactory
import com.veltavo.tve.player.PlaybackProgressReporter
import com.veltavo.tve.player.PlayerFactory
import com.veltavo.tve.player.PlayerOverlayFactory
import com.veltavo.tve.player.PluginProvider
import com.veltavo.tve.player.UpNextMetaDataProvider
import com.veltavo.tve.player.VideoMetadataRepository
import com.veltavo.tve.player.mapper.PlayerEventMapper
import com.veltavo.tve.player.mapper.PlayerVideoMapper
import com.veltavo.tve.player.mapper.VideoToContentMetadataMapper
import com.veltavo.tve.player.playbackinforesolver.AdSdkExtraParamProvider
import com.veltavo.tve.player.reducer.ControlsReducer
import com.veltavo.tve.player.reducer.PlayerControlsReducer
import com.veltavo.tve.player.reducer.PlayerReducer
import com.veltavo.tve.player.reducer.PlayerStateReducer
import com.veltavo.tve.player.userpreferences.PlayerPreferencesLoader
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.player.userpreferences.PreferencesDataMapper
import com.veltavo.tve.provider.PlayerPluginProvider
import com.ralranex.player.sonic.pir.core.ExtraParamProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val module = module {
    single {
        MuxConfigFactory(
            context = get(),
            getConfigUseCase = get()
        )
    }

    // Factory, so each request builds a new player factory and freshly resolved overlay and plugin
    // providers around it.
    factory<PlayerFactory> {
        DefaultPlayerFactory(
            playbackInfoResolver = get(),
            overlayProvider = get(),
            pluginProvider = get(),
            castControllerProvider = get(),
            preferenceCommitter = get(),
        )
    }

    single { PlayerVideoMapper() }

    single { VideoToContentMetadataMapper() }

    single { PlayerEventMapper() }

    // Single: all players share one controls reducer and one state reducer, each built with the
    // same coroutines provider.
    single<ControlsReducer> {
        PlayerControlsReducer(
            coroutinesProvider = get()
        )
    }

    single<PlayerReducer> {
        PlayerStateReducer(
            coroutinesProvider = get()
        )
    }

    factory<PluginProvider> {
        PlayerPluginProvider(
            muxConfigFactory = get(),
            adSdk = get(),
            progressReportingPluginFactory = get(),
            castPluginFactory = get()
        )
    }

    factory<AdvertisingAnalyticsProvider> {
        AdvertisingAnalyticsProvider(
            advertisingIdUtils = get(),
            clientAttributesRepository = get(),
            productTypeRepository = get()
        )
    }

    // The advertising data is built when this factory runs, so each CastPluginFactory carries a
    // snapshot taken at creation time rather than tracking later changes to advertising or client
    // attributes.
    factory {
        CastPluginFactory(
            applicationContext = get(),
            advertisingParams = get<AdvertisingAnalyticsProvider>().buildAnalyticsData()
        )
    }

    factory<PlayerOverlayFactory> {
        PlayerOverlayFactory(
            upNextMetaDataProvider = get(),
            adSdk = get(),
            metaDataRepository = get(),
            getConfigUseCase = get()
        )
    }

    factory<UpNextMetaDataProvider> {
        VideoMetadataRepository(
            lunaSDK = get(),
            playerVideoMapper = get()
        )
    }

    factory<ExtraParamProvider> {
        AdSdkExtraParamProvider(
            adSdk = get()
        )
    }

    factory {
        PreferencesDataMapper()
    }

    factory {
        PlayerUserAttributesUpdater(
            userInfoRepository = get()
        )
    }

    factory {
        PlayerPreferencesLoader(
            userInfoRepository = get()
        )
    }

    // Single, so the ProgressReportUseCase captured on first creation is reused for the
    // container's lifetime even though that use case is declared as a factory.
    single {
        ProgressReportingPluginFactory(
            progressReportUseCase = get()
        )
    }

    factory<ProgressReportUseCase> {
        PlaybackProgressReporter(
            playbackProgressReportingApi = get<LunaSDK>().getPlaybackProgressReportingApi()
        )
    }

    factory {
        DeviceMapper()
    }

    factory {
        FreewheelMapper()
    }

    factory {
        BeaconingConfigMapper()
    }

    factory {
        ComScoreMapper(
            context = get(),
            buildInformation = get()
        )
    }

    factory {
        KantarMapper(
            context = get(),
            buildInformation = get()
        )
    }

    factory {
        // The region is read and uppercased each time a mapper is created, for example a region of
        // "us" gives "US".
        NielsenConfigMapper(get<LunaSDK>().getAppInfo().getUserRegion().uppercase())
    }

    factory {
        OpenMeasurementMapper(
            buildInformation = get()
        )
    }

    factory { SdkParamsMapper() }

    factory {
        // Lowercased before mapping, so a version name such as "5.2.0-Beta" is passed as
        // "5.2.0-beta".
        val appVersionName = get<LunaSDK>().getAppInfo().getAppVersionName().lowercase()

        AdTechConfigMapper(
            context = get(),
            buildInformation = get(),
            deviceMapper = get(),
            freewheelMapper = get(),
            beaconingConfigMapper = get(),
            comScoreMapper = get(),
            kantarMapper = get(),
            nielsenConfigMapper = get(),
            openMeasurementMapper = get(),
            sdkParamsMapper = get(),
            appVersionName = appVersionName
        )
    }

    // Created once per container: the ad tech config is read and mapped on first resolution only,
    // so later changes from GetConfigUseCase never reach this ad SDK instance, and every consumer
    // injected with adSdk shares it.
    single {
        val adTechConfigMapper = get<AdTechConfigMapper>()
        val getConfigUseCase = get<GetConfigUseCase>()
        // getConfig() runs inside the definition, so resolving the ad SDK before config is
        // available fails or builds it from whatever config exists at that moment.
        val adTechConfig = adTechConfigMapper.toAdTechConfig(getConfigUseCase.getConfig())

        PlayerSdkComponents.createAdSdk(
            config = adTechConfig,
            adStateStore = get<AdStateStore>().getState(),
            context = androidContext(),
            videoAnalyticsVisitor = get()
        )
    }
}
