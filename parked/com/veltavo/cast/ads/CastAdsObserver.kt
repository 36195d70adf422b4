/*
 * Bridges cast session events into the local player's ad pipeline. When cast playback starts, its
 * ad breaks are mapped and published to the player. Position updates are watched so that the cast
 * side entering or leaving an ad produces one start or one end event. A single flag tracks ad
 * state, and lifecycle callbacks drop the cast subscription on stop and rebuild it on start.
 */
package com.veltavo.cast.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.veltavo.cast.castAdBreakMapper
import com.veltavo.player.cast.ads.CastAdBreak
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.utils.addToComposite
import com.veltavo.utils.log.Logger
import com.veltavo.videoplayer.DiscoveryPlayer
import com.veltavo.videoplayer.common.plugin.ads.AdEvent
import com.veltavo.videoplayer.common.plugin.ads.PlayerAd
import io.reactivex.disposables.CompositeDisposable

class CastAdsObserver(private val player: DiscoveryPlayer, private val castInteractor: CastInteractor) : LifecycleObserver {

    var lifecycle: Lifecycle? = null
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Last ad state seen; comparing it with castInteractor.isPlayingAd() on each position update
     * makes notifications fire only on transitions, e.g. ten updates during one ad give one start,
     * then one end on the first update after it.
     */
    private var adPlaying = false

    /**
     * Subscribes at construction, so cast events arrive even before a lifecycle owner registers
     * this observer.
     */
    init {
        subscribeToCastEvents()
    }

    /**
     * Resetting the flag along with the subscription means an ad still running at the next start
     * is announced again on its first position update.
     */
    private fun clearSubscriptions() {
        adPlaying = false
        disposables.clear()
    }

    private fun subscribeToCastEvents() {
        castInteractor.observeCastEvents().subscribe {
            when (it) {
                is CastEvent.CastPlaybackPlaying -> {
                    // dispatch ad breaks
                    dispatchAdBreaks(it.adBreaks)
                }
                is CastEvent.CastPlaybackPositionUpdated -> {
                    if (!adPlaying && castInteractor.isPlayingAd()) {
                        adPlaying = true
                        // notify ad started
                        notifyAdStarted()
                    } else if (adPlaying && !castInteractor.isPlayingAd()) {
                        adPlaying = false
                        // notify ad finished
                        notifyAdEnded()
                    }
                }
            }
        }.addToComposite(disposables)
    }

    fun dispatchAdBreaks(adBreaks: List<CastAdBreak>) {
        Logger.debug("dispatchAdBreakInfo: ${adBreaks.size}")
        player.adBreakInfoPublisher().publish(
            adBreaks.map { castAdBreakMapper().invoke(it) }
        )
    }

    fun notifyAdEnded() {
        // Both notifications send the same fixed progress value, so no per-ad data from the cast
        // side reaches the player.
        val playerAd = PlayerAd.Info.Progress(1, 0L, 0L)
        player.adEventDispatcher().dispatch(AdEvent.AdEnded(playerAd))
    }

    fun notifyAdStarted() {
        val playerAd = PlayerAd.Info.Progress(1, 0L, 0L)
        player.adEventDispatcher().dispatch(AdEvent.AdStarted(playerAd))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Clearing first keeps start from stacking a second subscription on the one made in init
        // or in an earlier start.
        clearSubscriptions()
        subscribeToCastEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only detaches the observer; the cast subscription is dropped in onStop, which the
        // lifecycle delivers before destroy.
        lifecycle?.removeObserver(this)
        lifecycle = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        clearSubscriptions()
    }
}
