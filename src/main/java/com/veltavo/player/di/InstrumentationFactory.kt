/*
 * Creates the InstrumentationEvent through InstrumentationRegistry.createInstrumentation. It feeds
 * in the player event stream registered under the EventBus type qualifier and the session info
 * that serves as the playback session id source.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.instrumentation.InstrumentationEvent
import com.veltavo.player.instrumentation.InstrumentationRegistry
import com.veltavo.player.utils.session.SessionInfo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

class InstrumentationFactory : (Scope, ParametersHolder) -> InstrumentationEvent {
    companion object {
        val instance = InstrumentationFactory()
    }

    /**
     * Parameters passed in at resolution are not used.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): InstrumentationEvent {
        return InstrumentationRegistry.createInstrumentation(
            eventConsumer = scope.get<PlayerEventObservables>(TypeQualifier(EventBus::class)),
            playbackSessionIdProvider = scope.get<SessionInfo>()
        )
    }
}
