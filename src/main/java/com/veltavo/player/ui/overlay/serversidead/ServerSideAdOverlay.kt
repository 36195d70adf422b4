/*
 * Shows server-side ad UI as a player overlay. ServerSideAdOverlay keeps one view from
 * viewFactory, bound to the shared view model, and swaps in a freshly bound view on each
 * orientationMode emission. ServerSideAdOverlayView inflates its layout, and binding wires
 * LiveData observers that toggle the learn-more link, divider, countdown and label and record the
 * click URL. Window attach and detach drive the view's lifecycle owner; release stops the
 * orientation observation and disposes the view model's subscriptions.
 */
package com.veltavo.player.ui.overlay.serversidead

import android.app.Activity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner

internal class ServerSideAdOverlay<V>(
    overlayConfig: ServerSideAdOverlayConfig,
    private val playerCallbacks: PlaybackCallbacks,
    private val viewModel: ServerSideAdOverlayViewModelImpl,
    private val viewFactory: () -> V
) : Overlay where V : ViewGroup, V : ServerSideAdBinder {

    override val id = overlayConfig.id
    /**
     * UInt to Int conversion: the default 10u gives 10, while values above Int.MAX_VALUE wrap to
     * negative priorities.
     */
    override val priority = overlayConfig.zOrderIndex.toInt()
    override var view: ViewGroup
    override val playbackState = overlayConfig.policy
    /**
     * Replaces the overlay's view with a new bound instance and asks playback callbacks to play
     * for this overlay id on every orientationMode value.
     */
    private val visibilityObserver = Observer<Int> {
        // a new view is created and bound on every emitted value
        view = viewFactory().apply { bindViewModel(viewModel) }
        playerCallbacks.requestPlay(id)
    }

    init {
        view = viewFactory().apply {
            bindViewModel(viewModel)
        }
        // observeForever is not lifecycle-bound and delivers any current value at once, so an
        // orientationMode value already set replaces the view built just above.
        viewModel.orientationMode.observeForever(visibilityObserver)
    }

    override fun release() {
        // Must be removed by hand because observeForever keeps the observer, and this overlay,
        // referenced until removal.
        viewModel.orientationMode.removeObserver(visibilityObserver)
        viewModel.disposeSubscriptions()
    }
}

internal class ServerSideAdOverlayView @JvmOverloads constructor(
    val activity: Activity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val viewLifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner(),
) : ConstraintLayout(activity, attrs, defStyleAttr), ServerSideAdBinder {

    private val txtLearnMore: TextView? by lazy { findViewById<TextView>(AdViewIds.txtLearnMore) }
    private val dividerLearnMore: View? by lazy { findViewById<View>(AdViewIds.dividerLearnMore) }
    private val txtAdCountdownTimer: TextView? by lazy { findViewById<TextView>(AdViewIds.txtAdCountdownTimer) }
    private val txtAdLabel: TextView? by lazy { findViewById<TextView>(AdViewIds.txtAdLabel) }
    private val adContainer: ConstraintLayout? by lazy { findViewById<ConstraintLayout>(AdViewIds.adContainer) }
    lateinit var viewModel: ServerSideAdViewModel
    /**
     * Clicks on the learn-more link do nothing until learnMoreUrl emits a non-empty URL.
     */
    private var clickUrl: String = EMPTY

    init {
        LayoutInflater.from(context).inflate(AdLayouts.serverSideAdOverlay, this, true)
    }

    override fun bindViewModel(viewModel: ServerSideAdViewModel) {
        this.viewModel = viewModel
        txtLearnMore?.setOnClickListener {
            if (clickUrl != EMPTY) viewModel.openUrl(clickUrl, activity)
        }

        viewModel.learnMoreUrl.observe(viewLifecycleOwner) {
            clickUrl = it
        }

        viewModel.uiElementsVisibility.observe(viewLifecycleOwner) {
            it?.let { adState ->
                txtLearnMore?.visibility = if (adState.isLearnMoreVisible) View.VISIBLE else View.GONE
                // The divider separates learn-more from the other elements, so it needs learn-more
                // plus the timer or label; learn-more alone gives GONE.
                dividerLearnMore?.visibility =
                    if (adState.isLearnMoreVisible && (adState.isAdTimerVisible || adState.isAdLabelVisible)) View.VISIBLE
                    else View.GONE
                txtAdCountdownTimer?.visibility = if (adState.isAdTimerVisible) View.VISIBLE else View.GONE
                txtAdLabel?.visibility = if (adState.isAdLabelVisible) View.VISIBLE else View.GONE
                adContainer?.visibility =
                    if (adState.isAdTimerVisible || adState.isAdLabelVisible || adState.isLearnMoreVisible) View.VISIBLE
                    else View.GONE
            }

        }

        viewModel.adTimerText.observe(viewLifecycleOwner) {
            txtAdCountdownTimer?.text = it
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewLifecycleOwner.start()
        // viewModel is lateinit, so bindViewModel must run before attach, and the parent must be a
        // FrameLayout or this cast throws ClassCastException.
        viewModel.attachToParent(this.parent as FrameLayout)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewLifecycleOwner.stop()
    }

    companion object {
        private const val EMPTY = ""
    }
}
