/*
 * Hosts BrightLine ad content in a constraint layout and controls its ad overlay, ad counter and
 * countdown text. A StartStopLifecycleOwner is started when the view is attached and stopped when
 * it is detached. bindViewModel registers its observers against that owner. The show and hide
 * methods change visibility through id lookups and do nothing for any id that is not found. The
 * nested factory inflates the layout without a parent.
 */
package com.veltavo.adtech.sdk.brightline.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltavo.adtech.sdk.IdResources
import com.veltavo.adtech.sdk.LayoutResources
import com.veltavo.adtech.sdk.brightline.BrightLineState
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.ralranex.adtech.ad.ui.AdUiResourceIds

class BrightLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val viewLifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each view is looked up once, on first use, so the layout must be inflated before then. A
     * null lookup result is cached, which is why callers use safe calls.
     */
    private val txtAdCounter by lazy { findViewById<TextView>(IdResources.txtAdCounter) }
    private val txtAdCountdownTimer by lazy { findViewById<TextView>(IdResources.txtAdCountdownTimer) }
    private val hostingView by lazy { findViewById<ViewGroup>(IdResources.brightLineHostingView) }

    fun getBrightLineHostingView(): ViewGroup = hostingView

    /**
     * The countdown is searched from this whole view, while the show methods search only inside
     * the overlay.
     */
    fun hideAdOverlay() {
        findViewById<View?>(IdResources.adOverlay)?.visibility = View.GONE
        findViewById<View?>(IdResources.txtAdCountdownTimer)?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Observes the view model's ad counter and countdown messages and shows them in this view.
     */
    fun bindViewModel(viewModel: com.veltavo.adtech.sdk.brightline.BrightLineState) {
        viewModel.adCounterData.observe(viewLifecycleOwner) {
            val(currentAd, totalAds) = it
            // A pair such as (2, 5) supplies both numbers as format arguments to the counter
            // string resource.
            val adCounterString = context.getString(AdUiResourceIds.resourceId, currentAd, totalAds)
            txtAdCounter?.text = adCounterString
        }

        viewModel.countdownText.observe(viewLifecycleOwner) {
            txtAdCountdownTimer?.text = it
        }
    }

    fun showAdOverlay() {
        findViewById<View?>(IdResources.adOverlay)?.let { view ->
            view.visibility = View.VISIBLE
            // The overlay message stays hidden in both show methods.
            view.findViewById<TextView?>(IdResources.adOverlayMessage)?.visibility = View.GONE
            view.findViewById<View?>(IdResources.txtAdCountdownTimer)?.visibility = View.VISIBLE
        }
    }

    /**
     * Same as showAdOverlay, except that the countdown timer is hidden rather than shown.
     */
    fun showAdOverlayWithoutControls() {
        findViewById<View?>(IdResources.adOverlay)?.let { view ->
            view.visibility = View.VISIBLE
            view.findViewById<TextView?>(IdResources.adOverlayMessage)?.visibility = View.GONE
            view.findViewById<View?>(IdResources.txtAdCountdownTimer)?.visibility = View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observers from bindViewModel are tied to this owner, so they follow attach and detach.
        viewLifecycleOwner.start()
        // Lets child content draw outside this layout's bounds.
        clipChildren = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewLifecycleOwner.stop()
    }

    class ViewFactory {
        fun createView(context: Context): View {
            // With a null root, layout params from the XML root are ignored until the caller adds
            // the view to a parent.
            return LayoutInflater.from(context).inflate(LayoutResources.brightLineView, null)
        }
    }
}
