/*
 * A ConstraintLayout video overlay that forwards player and lifecycle signals to an optional
 * presenter. The player goes to the presenter on attach, the presenter is disposed when the view
 * leaves the window, and an ON_STOP from a lifecycle observing this view reaches the presenter's
 * onStop. Every forward does nothing while presenter is null, so set the presenter before calling
 * bindPresenter or attachPlayer.
 */
package com.veltavo.overlay.extraoverlay

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.veltavo.videoplayer.common.core.PlayerControls
import com.veltavo.videoplayer.common.core.PlayerCore
import com.veltavo.videoplayer.common.core.PlayerEvents
import com.veltavo.videoplayer.common.overlay.VideoOverlay

open class ExtraOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), VideoOverlay, OverlayPresenter.OverlayView, LifecycleObserver {
    open var presenter: OverlayPresenter? = null

    /**
     * Lets the presenter bind itself to the lifecycle.
     */
    fun bindPresenter() {
        presenter?.bindLifecycle()
    }

    override fun onPlayerEvent(event: Any) {
        // Keeps VideoOverlay's default handling unchanged.
        super<VideoOverlay>.onPlayerEvent(event)
    }

    override fun <V> attachPlayer(player: V) where V : PlayerCore, V : PlayerEvents, V : PlayerControls {
        presenter?.attachPlayer(player)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Suppress("unused") // Invoked by the lifecycle
    fun onLifecycleStop() {
        presenter?.onStop()
    }

    override fun setVisibility(display: Boolean) {
        // Hiding uses GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        visibility = if (display) View.VISIBLE else View.GONE
    }

}
