package com.veltavo.player.di

import android.content.SharedPreferences
import android.os.Handler
import android.view.LayoutInflater
import com.veltavo.player.capabilities.CapabilitiesProviderImpl
import com.veltavo.player.capabilities.CodecCapabilityReader
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.capabilities.DeviceCapabilitiesProvider
import com.veltavo.player.capabilities.HdrCapabilitiesManager
import com.veltavo.player.common.di.PlayerQualifiers
import com.veltavo.player.common.playbackinfo.capabilities.CapabilitiesProvider
import com.veltavo.player.exoplayer.SeekRequestRelay
import com.veltavo.player.exoplayer.VolumeAwarePlayerListener
import com.veltavo.player.manifest.metadata.ManifestMetadataConverterFactory
import com.veltavo.player.manifest.timeline.TimelinePositionResolver
import com.veltavo.player.remoteconfig.RemoteConfigRepository
import com.veltavo.player.remoteconfig.RemoteConfigService
import com.veltavo.player.utils.ApplicationInfoHelper
import com.veltavo.player.utils.AppContextHolder
import com.veltavo.player.utils.ResourcesWrapper
import com.veltavo.player.utils.connectivity.ConnectivityManagerWrapper
import com.veltavo.player.utils.hdmi.mode.HdmiModeDetector2
import com.veltavo.player.utils.lifecycle.LifecycleObserver
import org.koin.core.definition.d
import org.koin.core.instance.e
import io.reactivex.b0
import kotlin.reflect.KClass

object PlayerModule : Function1<org.koin.core.module.a, Unit> {
    public override fun invoke(module: org.koin.core.module.a): Unit {
        // Player-scoped definitions from PlayerDiModule are grouped under playerScopeQualifier, so
        // they resolve only inside a scope opened with that qualifier.
        module.j(PlayerQualifiers.playerScopeQualifier, PlayerDiModule)
        // Singles are shared app-wide; factories below return a new instance per lookup, so state
        // must not be expected to persist between them.
        single(module, RemoteConfigRepository::class, null, RemoteConfigFactory)
        single(module, RemoteConfigService::class, null, RemoteConfigServiceFactory)
        factory(module, com.google.gson.e::class, null, GsonFactory)
        // Int is registered through its boxed class, and the qualifier is required because any
        // other Int lookup would otherwise collide.
        factory(module, Int::class.javaObjectType.kotlin, androidSdkVersionQualifier, SdkVersionFactory)
        // Qualified because other schedulers may share the b0 type; lookups must pass
        // mainThreadQualifier to get this one.
        factory(module, b0::class, mainThreadQualifier, AndroidSchedulerFactory)
        factory(module, CodecCapabilityReader::class, null, CodecCapabilityReaderFactory)
        factory(module, CapabilitiesProviderImpl::class, null, CapabilitiesProviderImplFactory)
        factory(module, HdrCapabilitiesManager::class, null, HdrCapabilitiesManagerFactory)
        factory(module, DeviceCapabilitiesProvider::class, null, CapabilitiesFactory)
        // Qualified by CapabilitiesProvider so it does not clash with other
        // DecoderCapabilityProvider definitions; callers must use the same qualifier.
        factory(module, DecoderCapabilityProvider::class, org.koin.core.qualifier.TypeQualifier(CapabilitiesProvider::class), ScopedCapabilitiesFactory)
        factory(module, LayoutInflater::class, null, LayoutInflaterFactory)
        factory(module, Handler::class, null, HandlerFactory)
        single(module, SeekRequestRelay::class, null, ExoPlayerSingletonFactory)
        single(module, ResourcesWrapper::class, null, UtilsSingletonFactory)
        factory(module, VolumeAwarePlayerListener::class, null, PlayerEventFactory)
        factory(module, ApplicationInfoHelper::class, null, ScopedUtilsFactory)
        factory(module, HdmiModeDetector2::class, null, HdmiModeFactory)
        factory(module, ConnectivityManagerWrapper::class, null, ConnectivityFactory)
        single(module, LifecycleObserver::class, null, LifecycleObserverFactory)
        single(module, AppContextHolder::class, null, AppContextFactory)
        single(module, SharedPreferences::class, null, SharedPreferencesFactory)
        // Fully qualified to keep the media3 b0 apart from the reactive b0 imported above.
        factory(module, androidx.media3.exoplayer.source.b0::class, null, VideoPlayerSourceFactory)
        factory(module, ManifestMetadataConverterFactory::class, null, ManifestMetadataFactory)
        factory(module, TimelinePositionResolver::class, null, ManifestTimelineFactory)
    }

    // Registers a singleton definition in the root scope; it is also prepared for eager creation when the module is created at start
    private fun <T : Any> single(
        module: org.koin.core.module.a,
        type: KClass<T>,
        qualifier: org.koin.core.qualifier.Qualifier?,
        definition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, T>
    ) {
        val instanceFactory = e(
            org.koin.core.definition.a(
                org.koin.core.registry.c.a(), type, qualifier, definition, d.Singleton, emptyList()
            )
        )
        // Registration goes in before any eager mark so the eager list only holds declared
        // definitions.
        module.f(instanceFactory)
        // Only modules flagged for eager start get this singleton queued for creation when the
        // container starts.
        if (module.e()) {
            module.g(instanceFactory)
        }
    }

    // Registers a factory definition in the root scope; a new instance is created on every lookup
    private fun <T : Any> factory(
        module: org.koin.core.module.a,
        type: KClass<T>,
        qualifier: org.koin.core.qualifier.Qualifier?,
        definition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, T>
    ) {
        // No eager step here: factory instances are created on demand only.
        val instanceFactory = org.koin.core.instance.a(
            org.koin.core.definition.a(
                org.koin.core.registry.c.a(), type, qualifier, definition, d.Factory, emptyList()
            )
        )
        module.f(instanceFactory)
    }
}
