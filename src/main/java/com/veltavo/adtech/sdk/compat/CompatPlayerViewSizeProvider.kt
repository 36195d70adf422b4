/*
 * Reports the current player video view size as Dimensions, read from the latest size-change event
 * the player has emitted.
 */
package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.PlayerVideoViewSizeChangedEvent
import io.reactivex.subjects.BehaviorSubject

/**
 * Exposes functionality for retrieving the current dimensions of the player video view.
 */
internal class CompatPlayerViewSizeProvider : ScreenSizeProvider {

    private var videoViewSizeSubject: BehaviorSubject<PlayerVideoViewSizeChangedEvent>? = null

    override fun size(): Dimensions {
        // Before bindPlayerEvents runs, or before the first size event arrives, this falls back to
        // 0 by 0.
        return videoViewSizeSubject?.value?.let {
            Dimensions(it.width, it.height)
        } ?: Dimensions(0, 0)
    }

    fun bindPlayerEvents(playerEvents: PlayerEventObservables) {
        // Each call replaces the subject, and the BehaviorSubject keeps the latest event so size()
        // can read it synchronously.
        videoViewSizeSubject = BehaviorSubject.create<PlayerVideoViewSizeChangedEvent>().apply {
            playerEvents.playerVideoViewSizeChangedEventObservable.subscribe(this)
        }
    }
}
