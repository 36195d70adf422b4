/*
 * Two streams for apps: cast events and the cast connection state.
 */
package com.veltavo.player.cast.events

import com.veltavo.player.cast.state.CastState
import io.reactivex.Observable

interface CastEventsObserver {
    fun observeCastEvents(): Observable<CastEvent>

    fun observeCastState(): Observable<CastState>
}
