/*
 * Sealed hierarchy of lifecycle events, one data class per stage, each carrying the same
 * LifecycleEventParam flags, so a when over LifecycleEvent can be exhaustive without an else
 * branch.
 */
package com.veltavo.player.common.events

/**
 * The parameter is open so each subclass overrides it as its own constructor property, which puts
 * it in that subclass's equals, hashCode and toString.
 */
sealed class LifecycleEvent(open val lifecycleEventParam: LifecycleEventParam) : SessionAware(){
    data class OnStartEvent(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class OnPauseEvent(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class OnStopEvent(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class OnResumeEvent(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class OnDestroyEvent(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class BackgroundEnteredEvent(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class ForegroundEnteredEvent(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
}
