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
        // the PlaybackInfoProvider defined below.
        single<PlaybackInfoResolver> {
            SonicPlaybackInfoResolver(
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        factory { PlaybackboxClient() }
        factory { PlaybackInfoMapper() }
        single<PlaybackInfoProvider> {
            // The Luna scope is read once, when this singleton is first resolved, and is then kept
            // for the app's lifetime. A LunaSDK definition must be loaded, or resolution fails.
            LunaPlaybackInfoProvider(
                get<LunaSDK>().getScopeProvider().getScope(),
                get(),
                get()
            )
        }
    }

    fun getModule(): Module {
        return playbackModule
    }
}
