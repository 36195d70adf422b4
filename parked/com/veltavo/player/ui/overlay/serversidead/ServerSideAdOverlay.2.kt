package com.veltavo.player.ui.overlay.serversidead

import android.app.Activity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner

internal class ServerSideAdOverlay @JvmOverloads constructor(
    val activity: Activity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val viewLifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner(),
) : ConstraintLayout(activity, attrs, defStyleAttr), ServerSideAdBinder {

    /**
     * Lazy lookups run after init has inflated the layout; a missing id gives null and the view is
     * skipped.
     */
    private val txtLearnMore: TextView? by lazy { findViewById<TextView>(AdViewIds.txtLearnMore) }
    private val dividerLearnMore: View? by lazy { findViewById<View>(AdViewIds.dividerLearnMore) }
    private val txtAdCountdownTimer: TextView? by lazy { findViewById<TextView>(AdViewIds.txtAdCountdownTimer) }
    private val txtAdLabel: TextView? by lazy { findViewById<TextView>(AdViewIds.txtAdLabel) }
    private val adContainer: ConstraintLayout? by lazy { findViewById<ConstraintLayout>(AdViewIds.adContainer) }
    lateinit var viewModel: ServerSideAdViewModel
    private var clickUrl: String = EMPTY

    init {
        LayoutInflater.from(context).inflate(AdLayouts.serverSideAdOverlay, this, true)
    }

    override fun bindViewModel(viewModel: ServerSideAdViewModel) {
        this.viewModel = viewModel
        txtLearnMore?.setOnClickListener {
            // Clicks before any URL has arrived do nothing, because clickUrl starts out empty.
            if (clickUrl != EMPTY) viewModel.openClickUrl(clickUrl, activity)
        }

        viewModel.clickUrl().observe(viewLifecycleOwner) {
            clickUrl = it
        }

        viewModel.adState().observe(viewLifecycleOwner) {
            it?.let { adState ->
                txtLearnMore?.visibility = if (adState.isLearnMoreVisible()) View.VISIBLE else View.GONE
                // The divider separates Learn More from the countdown or label, so it shows only
                // when Learn More and at least one of those are visible.
                dividerLearnMore?.visibility =
                    if (adState.isLearnMoreVisible() && (adState.isCountdownVisible() || adState.isAdLabelVisible())) View.VISIBLE
                    else View.GONE
                txtAdCountdownTimer?.visibility = if (adState.isCountdownVisible()) View.VISIBLE else View.GONE
                txtAdLabel?.visibility = if (adState.isAdLabelVisible()) View.VISIBLE else View.GONE
                // The container hides when no child is visible, so an empty strip is never left on
                // screen.
                adContainer?.visibility =
                    if (adState.isCountdownVisible() || adState.isAdLabelVisible() || adState.isLearnMoreVisible()) View.VISIBLE
                    else View.GONE
            }

        }

        viewModel.countdown().observe(viewLifecycleOwner) {
            txtAdCountdownTimer?.text = it
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observers registered in bindViewModel only receive updates while this owner is started,
        // so attaching to the window is what turns them on.
        viewLifecycleOwner.start()
        // attach() reads viewModel, so bindViewModel must run before the view is attached, or the
        // lateinit throws. The cast throws unless the direct parent is a FrameLayout.
        viewModel.attach(this.parent as FrameLayout)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewLifecycleOwner.stop()
    }

    companion object {
        private const val EMPTY = ""
    }
}
