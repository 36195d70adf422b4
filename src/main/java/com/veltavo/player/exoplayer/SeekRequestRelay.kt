/*
 * Forwards each posted seek request to seekRequestStream subscribers. Because a PublishSubject
 * backs it, requests posted while nobody is subscribed are dropped. isFeatureEnabled rereads the
 * preemptive-seeking flag on every access.
 */
package com.veltavo.player.exoplayer

import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.config.PlayerConfig
import io.reactivex.Observable

internal class SeekRequestRelay {

    private val seekRequestSubject = io.reactivex.subjects.PublishSubject.create<SeekRequest>()
    val seekRequestStream: Observable<SeekRequest> = seekRequestSubject.hide()

    fun postSeekRequest(seekRequest: SeekRequest) {
        seekRequestSubject.onNext(seekRequest)
    }

    val isFeatureEnabled: Boolean
        get() = PlayerConfig.FeatureFlags.isPreemptiveSeekingEnabled
}
