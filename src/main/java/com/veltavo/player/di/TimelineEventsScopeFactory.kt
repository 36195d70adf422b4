/*
 * Koin definition that builds the PlayheadTimelineEmitter registered per player scope, taking
 * every dependency from the scope that resolves it.
 */
package com.veltavo.player.di

import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.timeline.PlayheadTimelineEmitter
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import org.koin.core.parameter.ParametersHolder
import io.reactivex.Scheduler

internal object TimelineEventsScopeFactory : Function2<org.koin.core.scope.Scope, ParametersHolder, PlayheadTimelineEmitter> {
    override fun invoke(scope: org.koin.core.scope.Scope, params: ParametersHolder): PlayheadTimelineEmitter {
        // EventBus and ExoPlayerWrapper are qualified by their own types, and the Scheduler by
        // mainThreadQualifier, which in PlayerModule selects the one made by
        // AndroidSchedulerFactory. Lookups without these qualifiers would not match those
        // definitions.
        return PlayheadTimelineEmitter(scope.get(EventBus::class, org.koin.core.qualifier.TypeQualifier(EventBus::class), null), scope.get(ExoPlayerWrapper::class, org.koin.core.qualifier.TypeQualifier(ExoPlayerWrapper::class), null), scope.get(LifecycleObserversManager::class, null, null), scope.get(CommonScopeHelper::class, null, null), scope.get(Scheduler::class, mainThreadQualifier, null))
    }
}
