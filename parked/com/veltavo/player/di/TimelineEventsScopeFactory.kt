package com.veltavo.player.di

import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.timeline.PlayheadTimelineEmitter
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import discovery.koin.core.parameter.a
import io.reactivex.b0

/**
 * Emitter wiring; EventBus and ExoPlayerWrapper are resolved by qualifier, the scheduler by
 * mainThreadQualifier, so the emitter gets the main-thread scheduler.
 */
internal object TimelineEventsScopeFactory : Function2<discovery.koin.core.scope.a, a, PlayheadTimelineEmitter> {
    override fun invoke(scope: discovery.koin.core.scope.a, params: a): PlayheadTimelineEmitter {
        // Each qualified lookup must match its registration exactly or resolution fails at
        // creation time.
        return PlayheadTimelineEmitter(scope.g(EventBus::class, discovery.koin.core.qualifier.d(EventBus::class), null), scope.g(ExoPlayerWrapper::class, discovery.koin.core.qualifier.d(ExoPlayerWrapper::class), null), scope.g(LifecycleObserversManager::class, null, null), scope.g(CommonScopeHelper::class, null, null), scope.g(b0::class, mainThreadQualifier, null))
    }
}
