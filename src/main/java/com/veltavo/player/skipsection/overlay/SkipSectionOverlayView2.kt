/*
 * Inflates the skip-section overlay layout into itself and connects it to a bound
 * SkipSectionOverlay. bindViewModel must run before the view is attached, because attaching reads
 * the lateinit view model. While the view is attached, a private StartStopLifecycleOwner is
 * started and three view-model streams are observed against it. A click on the button layout then
 * sends the current marker to onSkipClicked. Detaching cancels the timeout, removes those
 * observers and stops the owner, and the button margins follow the orientation at creation and
 * each progress value.
 */
package com.veltavo.player.skipsection.overlay

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltavo.player.common.models.TimedVideoMarker
import com.veltavo.player.skipsection.overlay.model.SkipSectionState
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessage
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.player.utils.ResourcesWrapper

internal class SkipSectionOverlayView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val id: String,
    private val messageDispatcher: OverlayMessageListener,
    private val resourcesWrapper: ResourcesWrapper = ResourcesWrapper(context),
    private val viewLifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
) : ConstraintLayout(context, attrs, defStyleAttr),
    SkipSectionOverlayView {

    private val rootView: ViewGroup
    private lateinit var viewModel: SkipSectionOverlay
    /**
     * Resolved on first use, which is setMargin in init, after the inflate has added the child
     * views.
     */
    private val viewText: TextView by lazy { findViewById(ViewIds.VIEW_TEXT) }
    private val buttonLayout: LinearLayout by lazy { findViewById(ViewIds.BUTTON_LAYOUT) }
    /**
     * Marker from the last visible state; it stays null until one arrives, and clicks do nothing
     * while it is null.
     */
    private var currentMarker: TimedVideoMarker? = null

    init {
        // Inflating with this as root attaches the layout and returns this view itself, so
        // rootView and view refer to this overlay.
        rootView =
            LayoutInflater.from(context).inflate(LayoutIds.SKIP_SECTION_OVERLAY, this) as ViewGroup
        setMargin(context.resources.configuration.orientation)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The owner is started before the observers are added, and it is stopped only after they
        // are removed in onDetachedFromWindow.
        viewLifecycleOwner.start()
        observeViewModel()
        viewModel.subscribeToEvents()
        buttonLayout.setOnClickListener { onButtonClicked(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewModel.cancelTimeout()
        viewModel.getSkipSectionState().removeObservers(viewLifecycleOwner)
        viewModel.getProgressValue().removeObservers(viewLifecycleOwner)
        viewModel.getControlsState().removeObservers(viewLifecycleOwner)
        viewLifecycleOwner.stop()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Covers both INVISIBLE and GONE, and also runs when an ancestor's visibility changes.
        if (visibility != View.VISIBLE) {
            // Hand the focus back once the overlay is no longer visible
            messageDispatcher.onMessage(
                OverlayMessage("topic_gain_focus", id, Unit)
            )
        }
    }

    override fun bindViewModel(skipSectionOverlayViewModel: SkipSectionOverlay) {
        viewModel = skipSectionOverlayViewModel
    }

    override val view: ViewGroup get() = rootView

    private fun observeViewModel() {
        viewModel.getSkipSectionState().observe(viewLifecycleOwner) {
            // Invisible states change nothing, so the text and marker from the last visible state
            // remain.
            if (it.isVisible) {
                currentMarker = it.rangeMarkerMetadata
                requestButtonFocus()

                if (it is SkipSectionState.Intro) {
                    viewText.text = resourcesWrapper.getFormattedString(MessageKeys.INTRO)
                } else if (it is SkipSectionState.Recap) {
                    viewText.text = resourcesWrapper.getFormattedString(MessageKeys.RECAP)
                }
                viewModel.setButtonDescription(buttonLayout)
            }
        }
        // Each value is treated as an orientation: ORIENTATION_PORTRAIT picks the portrait
        // margins, and anything else, null included, picks the landscape ones.
        viewModel.getProgressValue().observe(viewLifecycleOwner) {
            setMargin(it)
        }
        viewModel.getControlsState().observe(viewLifecycleOwner) {
            if (it.focus) {
                requestButtonFocus()
            }
        }
    }

    private fun onButtonClicked(view: View) {
        currentMarker?.let {
            viewModel.onSkipClicked(it)
        }
    }

    private fun requestButtonFocus() {
        buttonLayout.requestFocus()
    }

    private fun setMargin(orientation: Int?) {
        // The cast throws ClassCastException unless the button's parent is a ConstraintLayout.
        val buttonParams = buttonLayout.layoutParams as ConstraintLayout.LayoutParams
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                buttonParams.bottomMargin = resourcesWrapper.getDimensionPixelSize(MarginValues.PORTRAIT_BOTTOM)
                buttonParams.rightMargin = resourcesWrapper.getDimensionPixelSize(MarginValues.PORTRAIT_RIGHT)
            }
            else -> {
                buttonParams.bottomMargin = resourcesWrapper.getDimensionPixelSize(MarginValues.LANDSCAPE_BOTTOM)
                buttonParams.rightMargin = resourcesWrapper.getDimensionPixelSize(MarginValues.LANDSCAPE_RIGHT)
            }
        }
        // Setting the params back makes the view request a new layout, so the margins take effect.
        buttonLayout.layoutParams = buttonParams
    }

}
