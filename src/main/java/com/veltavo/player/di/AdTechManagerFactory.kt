/*
 * Builds the AdTechManager for Koin from two scope dependencies: the event listener registered
 * under the EventBus type qualifier and the cast-aware position converter.
 * PlaybackControllerFactory and TimelineManagerFactory both resolve this AdTechManager type.
 */
package com.veltavo.player.di

import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.legacy.adtech.AdTechManager
import com.veltavo.player.timeline.CastAwarePositionConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal class AdTechManagerFactory : (Scope, ParametersHolder) -> AdTechManager {
    companion object {
        /**
         * The invoke method keeps no state, so one shared instance can serve every resolution.
         */
        val instance = AdTechManagerFactory()
    }

    override fun invoke(scope: Scope, parameters: ParametersHolder): AdTechManager {
        return AdTechManager(
            playerEventListener = scope.get<PlayerEventListener>(TypeQualifier(EventBus::class)),
            contentPositionProvider = scope.get<CastAwarePositionConverter>()
        )
    }
}
