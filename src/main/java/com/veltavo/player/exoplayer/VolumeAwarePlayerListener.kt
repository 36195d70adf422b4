/*
 * Player listener that pushes each volume change into a subject, and starts or stops the given
 * ApplicationInfoHelper through startObservingVolume and release.
 */
package com.veltavo.player.exoplayer

import androidx.media3.common.Player
import com.veltavo.player.utils.ApplicationInfoHelper
import io.reactivex.subjects.PublishSubject

internal class VolumeAwarePlayerListener(private val volumeObserver: ApplicationInfoHelper) : Player.Listener {

    private val volumeSubject: PublishSubject<Float> = PublishSubject.create<Float>()

    override fun onVolumeChanged(volume: Float) {
        volumeSubject.onNext(volume)
    }

    fun startObservingVolume() {
        volumeObserver.start()
    }

    fun release() {
        volumeObserver.stop()
    }
}
