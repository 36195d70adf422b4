/*
 * Creates a CmcdConfigurationFactory whose only dependency, its event consumer, is the binding
 * registered under the EventBus type qualifier. The parameter holder is ignored.
 */
package com.veltavo.player.di

import com.veltavo.player.events.EventBus
import com.veltavo.player.videoplayer.CmcdConfigurationFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object EventsSourceFactory : Function2<Scope, ParametersHolder, CmcdConfigurationFactory> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): CmcdConfigurationFactory =
        CmcdConfigurationFactory(
            eventConsumer =
                p1.get(
                    qualifier = TypeQualifier(EventBus::class),
                    parameters = null,
                ),
        )
}
