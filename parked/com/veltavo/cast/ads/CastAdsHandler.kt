/*
 * Bridges cast playback events to the local player's ad events. Playing events forward their ad
 * breaks. Position updates compare the interactor's ad state with the adsPlaying flag, so pod
 * start and pod end are each dispatched once per transition. A subscription starts at construction
 * and is rebuilt on each lifecycle start, while stop drops it and resets the flag.
 */
package com.veltavo.cast.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import castinteractor.CastEvent
import castinteractor.CastInteractor
import io.reactivex.disposables.CompositeDisposable
import player.DiscoveryPlayer
import rxextensions.addTo

class CastAdsHandler(private val player: DiscoveryPlayer, private val castInteractor: CastInteractor) : LifecycleObserver {

    private val disposables = CompositeDisposable()
    private var lifecycleOwner: Lifecycle? = null
    /**
     * Last ad state seen; true between a dispatched pod start and its matching end.
     */
    private var adsPlaying = false

    init {
        subscribeToCastEvents()
    }

    fun subscribeToCastEvents() {
        castInteractor.observeCastEvents()
            .subscribe {
                when (it) {
                    is CastEvent.CastPlaybackPlaying -> {
                        player.dispatchAdBreakInfo(it.adBreaks)
                    }
                    is CastEvent.CastPlaybackPositionUpdated -> {
                        // Example: the flag is false and the interactor reports an ad, so start is
                        // sent once. Later updates during that ad match the flag and dispatch
                        // nothing.
                        if (!adsPlaying && castInteractor.isPlayingAd()) {
                            adsPlaying = true
                            player.dispatchAdPodStartEvent()
                        } else if (adsPlaying && !castInteractor.isPlayingAd()) {
                            adsPlaying = false
                            player.dispatchAdPodEndEvent()
                        }
                    }
                    else -> {}
                }
            }
            .addTo(disposables)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        adsPlaying = false
        disposables.clear()
        subscribeToCastEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        adsPlaying = false
        disposables.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycleOwner?.removeObserver(this)
        lifecycleOwner = null
    }
}
