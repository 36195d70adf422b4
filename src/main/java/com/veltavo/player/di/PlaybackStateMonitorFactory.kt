/*
 * Provides the PlaybackEventListener as a PlaybackLifecycleHandler wrapped around an
 * ExoPlayerEventHandler resolved from the scope.
 */
package com.veltavo.player.di

import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.utils.playback.PlaybackEventListener
import com.veltavo.player.utils.playback.PlaybackLifecycleHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

class PlaybackStateMonitorFactory :
    (Scope, ParametersHolder) -> PlaybackEventListener {
    companion object {
        val instance = PlaybackStateMonitorFactory()
    }

    override fun invoke(scope: Scope, parameters: ParametersHolder): PlaybackEventListener {
        // The handler is looked up with its own type as qualifier, so an ExoPlayerEventHandler
        // definition registered without that qualifier would not match here.
        return PlaybackLifecycleHandler(
            exoPlayerEventHandler = scope.get<ExoPlayerEventHandler>(TypeQualifier(ExoPlayerEventHandler::class))
        )
    }
}
