/*
 * Gives extra player overlays a ConstraintLayout base that forwards player attachment and
 * lifecycle stop events to a presenter chosen by subclasses. Every forwarding call goes through
 * getPresenter(), so nothing is forwarded until a subclass returns a presenter. The Koin instance
 * comes from the constructor, or from the context by default, and is handed back through
 * getKoinInstance.
 */
package com.veltavo.overlay.extraoverlay

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import di.KoinInstanceProvider
import di.PlayerKoinComponent
import overlayapi.ExtraOverlay
import playerapi.PlayerControls
import playerapi.PlayerEventsProvider
import playerapi.PlayerStateProvider
import presenter.PlayerPresenter

/**
 * [BaseExtraOverlayView] provides a base view implementation that is built atop of [PlayerPresenter]
 */
open class BaseExtraOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    private val koinInstance: pr.a_2 = KoinInstanceProvider.getKoin(context)
) : ConstraintLayout(
    context,
    attrs,
    defStyle
),
    ExtraOverlay,
    PlayerPresenter.View,
    PlayerKoinComponent,
    LifecycleObserver {

    /**
     * Returns null here, which makes attachPlayer, the detach handling and the stop handling
     * no-ops; subclasses override it to turn them on.
     */
    open fun getPresenter(): PlayerPresenter? {
        return null
    }

    override fun <T> attachPlayer(player: T) where T : PlayerControls, T : PlayerStateProvider, T : PlayerEventsProvider {
        getPresenter()?.attachPlayer(player)
    }

    override fun getKoinInstance(): pr.a_2 = koinInstance

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getPresenter()?.subscribeToCastEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onLifecycleStop() {
        getPresenter()?.onStop()
    }

    override fun setVisibility(visible: Boolean) {
        // A hidden overlay uses GONE rather than INVISIBLE, so it gives up its layout space.
        visibility = if (visible) VISIBLE else GONE
    }

    override fun onCustomEvent(event: Any?) {
        // Nothing todo. Let child classes implement this method if needed
    }
}
