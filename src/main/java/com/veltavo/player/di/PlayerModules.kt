/*
 * Declares the Koin modules that wire the player: shared common bindings, DRM license and session
 * objects, the cast interactor, and a per-player module built from caller-supplied objects. The
 * DRM factories take runtime parameters (license URL, DRM info, callback) when they are resolved.
 * The session provider takes its key-status monitor and event listener from an open
 * "playerSession" scope, so that scope must exist before a SessionManagerProvider is requested.
 */
package com.veltavo.player.di

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.core.PlaybackSource
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.playbackinfo.capabilities.CapabilitiesProvider
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.drm.LicenseDrmProvider
import com.veltavo.player.drm.KeyStatusMonitor
import com.veltavo.player.drm.LicenseRequestExecutor
import com.veltavo.player.drm.SessionManagerProvider
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.utils.lifecycle.PlayerLifecycleNotifier
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module
import okhttp3.OkHttpClient

val mainThreadQualifier = named("main_thread")
val androidSdkVersionQualifier = named("android_sdk_version")

val auxiliaryModule = module {
    // Provide common dependencies to modules
    includes(CommonDiModuleConfigurer.commonModule)
}

val drmModule = module {
    factory {
        OkHttpClient()
    }

    // Each resolution builds a new callback for the given URL; passing false lets a license URL
    // carried in the key request take precedence over this one.
    factory { (licenseUrl: String) ->
        HttpMediaDrmCallback(licenseUrl, false, DefaultHttpDataSource.Factory().setUserAgent("exo"))
    }

    factory { (data: StreamInfo.DrmInfo, drmCallback: HttpMediaDrmCallback) ->
        LicenseRequestExecutor(data, drmCallback, get())
    }

    // Throws PlayerException when the "playerSession" scope is not open; the scope is looked up
    // separately for each of the two dependencies, and the listener is the one qualified by the
    // EventBus type name.
    factory<SessionManagerProvider> { (data: StreamInfo.DrmInfo) ->
        LicenseDrmProvider(
            data,
            (getKoin().getScopeOrNull("playerSession") ?: throw PlayerException()).get<KeyStatusMonitor>(),
            (getKoin().getScopeOrNull("playerSession") ?: throw PlayerException()).get<PlayerEventListener>(
                named<EventBus>(),
            ),
            get<DecoderCapabilityProvider>(),
        )
    }
}

val castModule = module {
    // A factory, so CastInteractor.instance is read again on every resolution.
    factory {
        CastInteractor.instance
    }
}

fun createPlayerModule(
    lifecycleOwner: LifecycleOwner,
    config: PlaybackConfig?,
    playbackInfoResolver: PlaybackInfoResolver?,
    remotePlayer: RemotePlayer?,
    cache: androidx.media3.datasource.cache.Cache?,
    lifecycleNotifier: PlayerLifecycleNotifier?,
    contentSource: ((metadata: ContentMetadata) -> io.reactivex.Single<PlaybackSource>)?,
) = module {
    // The first four objects are registered even when null, while cache, notifier and content
    // source get a definition only when non-null.
    single<LifecycleOwner> { lifecycleOwner }
    single { config }
    single { playbackInfoResolver }
    single { remotePlayer }
    cache?.let { cacheValue ->
        single { cacheValue }
    }
    lifecycleNotifier?.let { notifierValue ->
        single { notifierValue }
    }
    contentSource?.let { sourceValue ->
        single { sourceValue }
    }
    // Parameters supplied at resolution are forwarded, together with the resolving scope, to
    // CapabilitiesProviderFactory.
    factory<CapabilitiesProvider> { CapabilitiesProviderFactory.instance(this, it) }
}
