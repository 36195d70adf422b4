/*
 * A BehaviorSubject holds the flag, so new observers get the current value at once; hide keeps
 * callers from pushing values themselves.
 */
package com.veltavo.luna.features

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** Whether the app may cast now (the user's entitlement allows it); off until told otherwise. */
class CastFeature {
    private val castAllowed = BehaviorSubject.createDefault(false)

    fun setCastAllowed(allowed: Boolean) = castAllowed.onNext(allowed)

    fun isCastAllowed(): Boolean = castAllowed.value == true

    fun castAllowedObservable(): Observable<Boolean> = castAllowed.hide()
}
