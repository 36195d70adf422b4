/*
 * Shows the player's partner branding: once attached, it observes three visibility streams on a
 * PartnerViewModel and toggles the logo image, the partner text and the whole branding root. After
 * each logo or text change, the divider is recomputed and stays visible while either of them is
 * visible. Attach also offsets the branding root from the top and the end, and detach removes all
 * three observers and stops the lifecycle owner. bindViewModel has to be called before attach,
 * because attach and detach read the lateinit viewModel.
 */
package com.veltavo.tve.player.overlay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.veltavo.common.findActivity
import com.veltavo.common.isTablet
import com.veltavo.dlfgo.R
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.tve.databinding.PartnerViewBinding
import com.veltavo.tve.extensions.getPartnerDescription
import com.veltavo.tve.player.overlay.PartnerViewModel
import com.veltavo.tve.ui.components.utils.applyMargins
import com.veltavo.tve.ui.components.views.loadImage

class PartnerOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val lifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * This holds a Lazy object rather than delegating the property, so every use goes through
     * binding.value, and the first use inflates the layout into this view.
     */
    private val binding = lazy {
        PartnerViewBinding.inflate(LayoutInflater.from(context), this, true)
    }
    internal lateinit var viewModel: PartnerViewModel

    fun updateDividerVisibility() {
        with(binding.value) {
            controlsDivider.isVisible =
                partnerLogoText.isVisible || partnerLogo.isVisible
        }
    }

    /**
     * The image and description are set even when the logo is hidden, and loading is skipped for a
     * null or empty URL or when the activity is missing or finishing.
     */
    private fun setPartnerLogo(hasPartnerLogo: Boolean) {
        val partnerLogo = binding.value.partnerLogo
        partnerLogo.isVisible = hasPartnerLogo
        viewModel.logoUrl()?.takeIf { it.isNotEmpty() }?.let {
            val activity = partnerLogo.context.findActivity()
            if (activity != null && !activity.isFinishing) {
                partnerLogo.loadImage(it)
            }
        }
        // The logo's accessibility label reuses the partner text, in the app's partner description.
        viewModel.title()?.takeIf { it.isNotEmpty() }?.let {
            partnerLogo.contentDescription = getPartnerDescription(partnerLogo.context, it)
        }
    }

    private fun setPartnerText(hasPartnerText: Boolean) {
        val partnerLogoText = binding.value.partnerLogoText
        partnerLogoText.isVisible = hasPartnerText
        // The text is set whatever the flag, so a null title leaves the view empty.
        partnerLogoText.text = viewModel.title()
    }

    fun bindViewModel(viewModel: PartnerViewModel) {
        this.viewModel = viewModel
    }

    /**
     * Must run after bindViewModel; called on every attach, and detach removes the observers again.
     */
    fun observePartnerViewModel() = viewModel.run {
        // Both the logo observer and the title observer refresh the divider, because it depends on
        // both views and either one can change alone.
        logoVisibility().observe(lifecycleOwner) {
            setPartnerLogo(it)
            updateDividerVisibility()
        }
        titleVisibility().observe(lifecycleOwner) {
            setPartnerText(it)
            updateDividerVisibility()
        }
        // This shows or hides the whole branding root without changing the separate logo and text
        // flags.
        metadataVisibility().observe(lifecycleOwner) {
            binding.value.partnerLogoRoot.isVisible = it
        }
    }

    /*
     * Offsets the partner logo from the top and from the full screen toggle at the end;
     * on non-tablets twice the toggle size is kept free.
     */
    fun applyToggleMargins() {
        val isTablet = context.isTablet()

        val fullScreenToggleSize =
            resources.getDimension(R.dimen.full_screen_toggle_size).toInt()
        val grid20 = resources.getDimension(R.dimen.grid_20).toInt()
        val grid20TopMargin = resources.getDimension(R.dimen.grid_20).toInt()

        // For example, with a toggle size of 40 and grid_20 of 20 pixels, a tablet gets an end
        // margin of 60 and a non-tablet gets 100.
        val end = if (isTablet)
            fullScreenToggleSize + grid20
        else
            (2 * fullScreenToggleSize) + grid20

        binding.value.partnerLogoRoot.applyMargins(
            end = end,
            top = grid20TopMargin
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleOwner.start()
        observePartnerViewModel()
        applyToggleMargins()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The observers are cleared for this owner, so the next attach observes again without
        // adding a duplicate.
        viewModel.run {
            logoVisibility().removeObservers(lifecycleOwner)
            titleVisibility().removeObservers(lifecycleOwner)
            metadataVisibility().removeObservers(lifecycleOwner)
        }
        lifecycleOwner.stop()
    }
}
