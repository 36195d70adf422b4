/*
 * Hands the player builder its Koin modules. The per-player module and the core module are built
 * anew on each call. The DRM, cast and auxiliary getters return the drmModule, castModule and
 * auxiliaryModule values as they are.
 */
package com.veltavo.player.di

import androidx.lifecycle.LifecycleOwner
import androidx.media3.datasource.cache.Cache
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.core.PlaybackSource
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.utils.lifecycle.PlayerLifecycleNotifier
import io.reactivex.Single
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The player's Koin modules, as the builder starts the player's container with them: the
 * per-player module (what the host passed in), the core (the root definitions of [PlayerModule]
 * with the "playerSession" scope of [PlayerDiModule]), DRM, cast and the auxiliary module (the
 * scoped track, volume and player definitions of [PlayerModule]).
 */
object PlayerModules {

    /**
     * Forwards every argument unchanged to the package-level createPlayerModule. The full package
     * name is needed because this member has the same name and would otherwise call itself.
     */
    fun createPlayerModule(
        lifecycleOwner: LifecycleOwner,
        config: PlaybackConfig?,
        playbackInfoResolver: PlaybackInfoResolver?,
        castSenderController: RemotePlayer?,
        cache: Cache?,
        playerLifecycleNotifier: PlayerLifecycleNotifier?,
        loadInterruptCallback: ((metadata: ContentMetadata) -> Single<PlaybackSource>)?,
    ): Module = com.veltavo.player.di.createPlayerModule(
        lifecycleOwner,
        config,
        playbackInfoResolver,
        castSenderController,
        cache,
        playerLifecycleNotifier,
        loadInterruptCallback
    )

    /**
     * Each call builds a new Module, whose definitions PlayerModule adds through the module DSL
     * scope.
     */
    fun getCoreModule(): Module = module { PlayerModule(this) }

    fun getDrmModule(): Module = drmModule

    fun getCastModule(): Module = castModule

    fun getAuxiliaryModule(): Module = auxiliaryModule
}
