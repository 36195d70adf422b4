/*
 * Shows the current cast status in a text view, updated from the view model's LiveData, with
 * observation gated by window attachment through a lifecycle owner the view starts and stops
 * itself.
 */
package com.veltavo.player.ui.overlay.cast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner

/**
 * View displaying the cast player information.
 */
internal class CastOverlayView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        private val viewLifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * With attachToRoot true, inflate adds the layout under this view and returns this view
     * itself.
     */
    private val contentView: View =
            LayoutInflater.from(context).inflate(R.layout.cast_overlay_view, this, true)
    private val statusText: TextView = contentView.findViewById(R.id.cast_status_text)

    /**
     * Bind [viewModel] to this view
     */
    fun bindViewModel(viewModel: CastOverlayViewModelApi) {
        // LiveData delivers only while viewLifecycleOwner is active and sends the latest value
        // again when it becomes active, so a reattached view catches up on the current status.
        viewModel.castStatus.observe(viewLifecycleOwner,
                Observer {
                    statusText.contentDescription =
                            contentView.context.getString(R.string.cast_status_label, it)
                    statusText.text = it
                })
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewLifecycleOwner.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewLifecycleOwner.stop()
    }
}
