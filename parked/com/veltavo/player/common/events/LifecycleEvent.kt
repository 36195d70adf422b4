package com.veltavo.player.common.events

/**
 * Each subclass overrides the constructor parameter, so the param sits in every data class's
 * equals, hashCode and copy.
 */
sealed class LifecycleEvent(open val lifecycleEventParam: LifecycleEventParam) : SessionAware(){
    data class OnStart(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class OnPause(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class OnStop(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class OnResume(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class OnDestroy(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    /**
     * Background and foreground entry are separate events from the plain pause and resume
     * callbacks.
     */
    data class BackgroundEntered(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
    data class ForegroundEntered(override val lifecycleEventParam: LifecycleEventParam) : LifecycleEvent(lifecycleEventParam)
}
