/*
 * Wires the player, its plugins, the user-preference helpers and the ad-tech SDK into one Koin
 * module. Koin builds each definition lazily on its first lookup. A single keeps that one instance
 * for the container's lifetime, while a factory builds a new instance on every lookup, so a single
 * that pulls in a factory keeps the copy it got first. The region-based mappers and the ad SDK
 * read user and config state from LunaSDK or GetConfigUseCase while they are being built, so their
 * values depend on when they are first resolved. A definition declared with an explicit type, such
 * as PluginProvider, is found only under that type and not under its class.
 */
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
import com.veltavo.tve.player.playbackinforesolver.AdTechStreamResolver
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
    // One shared instance, built with the context and config use case that are available at its
    // first lookup.
    single {
        MuxConfigFactory(
            context = get(),
            getConfigUseCase = get()
        )
    }

    // A new DefaultPlayerFactory on every lookup; its overlay and plugin providers are factories
    // too, so each player factory gets its own copies.
    factory<PlayerFactory> {
        DefaultPlayerFactory(
            playbackInfoResolver = get(),
            playerOverlayProvider = get(),
            playerPluginProvider = get(),
            playerCastControllerProvider = get(),
            playerUserAttributesUpdater = get(),
        )
    }

    single { PlayerVideoMapper() }

    single { VideoToContentMetadataMapper() }

    single { PlayerEventMapper() }

    // Both reducers are singles, so every consumer of ControlsReducer or PlayerReducer shares the
    // same instance.
    single<ControlsReducer> {
        PlayerControlsReducer(
            dispatcherProvider = get()
        )
    }

    single<PlayerReducer> {
        PlayerStateReducer(
            dispatcherProvider = get()
        )
    }

    factory<PluginProvider> {
        PlayerPluginProvider(
            muxConfigProvider = get(),
            adTechSDK = get(),
            progressReportPluginCreator = get(),
            castAnalyticsPluginCreator = get()
        )
    }

    factory<AdvertisingAnalyticsProvider> {
        AdvertisingAnalyticsProvider(
            advertisingIdUtils = get(),
            clientAttributesRepository = get()
        )
    }

    // appMetadata is recomputed on each lookup: a fresh AdvertisingAnalyticsProvider is built and
    // buildAnalyticsData runs again, so each cast plugin gets the advertising data current at that
    // moment.
    factory {
        CastPluginFactory(
            context = get(),
            appMetadata = get<AdvertisingAnalyticsProvider>().buildAnalyticsData()
        )
    }

    factory<PlayerOverlayFactory> {
        PlayerOverlayFactory(
            upNextContentMetaDataProvider = get(),
            adTechSdk = get(),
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
        AdTechStreamResolver(
            defaultAdTechSdk = get()
        )
    }

    factory {
        PreferencesDataMapper()
    }

    // userFeature() is fetched from LunaSDK each time, so LunaSDK must be resolvable whenever
    // either preferences class is requested.
    factory {
        PlayerUserAttributesUpdater(
            userFeature = get<LunaSDK>().userFeature()
        )
    }

    factory {
        PlayerPreferencesLoader(
            userFeature = get<LunaSDK>().userFeature()
        )
    }

    // Although ProgressReportUseCase is a factory, this single captures the
    // PlaybackProgressReporter created at its first lookup and keeps reusing it.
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

    // Nielsen gets the region uppercased, so "se" becomes "SE". The region is read again each time
    // this factory runs.
    factory {
        NielsenConfigMapper(get<LunaSDK>().userFeature().userRegion().uppercase())
    }

    factory {
        OpenMeasurementMapper(
            buildInformation = get()
        )
    }

    factory { SdkParamsMapper() }

    factory {
        // The ad-tech site is the user's region, lowercased: a region of "SE" gives "se".
        val siteId = get<LunaSDK>().userFeature().userRegion().lowercase()

        // Rebuilt on every lookup, so each mapper it takes is also a new instance created from the
        // definitions above.
        AdTechConfigMapper(
            context = get(),
            buildInformation = get(),
            deviceMapper = get(),
            freewheelMapper = get(),
            ssaiBeaconingMapper = get(),
            comScoreMapper = get(),
            kantarMapper = get(),
            nielsenDcrMapper = get(),
            openMeasurementMapper = get(),
            pauseAdsMapper = get(),
            siteIDString = siteId
        )
    }

    // Being a single, the ad SDK keeps the region and features config it was built from until the
    // Koin container is recreated.
    single {
        val adTechConfigMapper = get<AdTechConfigMapper>()
        val getConfigUseCase = get<GetConfigUseCase>()
        // The features config is read inside the definition, so resolving the ad SDK before the
        // config is loaded builds it from whatever config exists at that moment.
        val adTechConfig = adTechConfigMapper.createSdkConfig(getConfigUseCase.getFeaturesConfig())

        // androidContext() needs the context that was registered when Koin was started, and the
        // SDK receives only the store's state, not the AdStateStore itself.
        PlayerSdkComponents.createAdSdk(
            config = adTechConfig,
            adStateStore = get<AdStateStore>().state,
            context = androidContext(),
            videoAnalyticsVisitor = get()
        )
    }
}
