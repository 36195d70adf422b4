/*
 * Bridges the framework's integer cast state into CastState through a BehaviorSubject seeded with
 * the state read at construction. A listener registered in init pushes each change, and release
 * unregisters it.
 */
package com.veltavo.player.cast.state

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import com.google.android.gms.cast.framework.CastState as FrameworkCastState

/**
 * Follows the framework's cast state from creation until [release]; observers get the current
 * state first.
 */
class CastStateHandler(private val castContext: CastContext) {
    private val subject = BehaviorSubject.createDefault(castContext.castState.toCastState())
    private val listener = CastStateListener { subject.onNext(it.toCastState()) }

    init {
        castContext.addCastStateListener(listener)
    }

    /**
     * distinctUntilChanged drops repeats, so two CONNECTED callbacks in a row reach observers
     * once.
     */
    fun observe(): Observable<CastState> = subject.distinctUntilChanged()

    fun release() {
        castContext.removeCastStateListener(listener)
    }

    /**
     * Any value outside the four known constants maps to Unknown instead of failing.
     */
    private fun Int.toCastState(): CastState = when (this) {
        FrameworkCastState.NO_DEVICES_AVAILABLE -> CastState.NoDevices
        FrameworkCastState.NOT_CONNECTED -> CastState.NotConnected
        FrameworkCastState.CONNECTING -> CastState.Connecting
        FrameworkCastState.CONNECTED -> CastState.Connected
        else -> CastState.Unknown
    }
}
