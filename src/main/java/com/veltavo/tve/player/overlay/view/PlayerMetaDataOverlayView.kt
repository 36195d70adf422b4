/*
 * Shows the player's title and subtitle as an overlay, filled from a MetaDataSource given to
 * bindViewModel. The layout is inflated at construction, but data flows only while the view is
 * attached. Attaching starts the private lifecycle owner and registers observers on title,
 * subtitle and visibility; detaching removes them and stops the owner. bindViewModel has to be
 * called before attaching, since both lifecycle callbacks read the lateinit viewModel.
 */
package com.veltavo.tve.player.overlay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltavo.player.extension.isTelevision
import com.veltavo.dlfgo.R
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.tve.player.overlay.MetaDataSource
import com.veltavo.tve.player.overlay.MetaDataView
import com.veltavo.tve.utils.FocusUtils

class PlayerMetaDataOverlayView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        private val lifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
    ) : ConstraintLayout(context, attrs, defStyleAttr), MetaDataView {

        /**
         * Looked up once on first use and then cached, including a null result if the inflated
         * layout lacks this id.
         */
        private val textviewPlayerMetaDataVideoName: TextView? by lazy {
            findViewById(R.id.textview_player_meta_data_video_name)
        }

        private val textviewPlayerMetaDataShowName: TextView? by lazy {
            findViewById(R.id.textview_player_meta_data_show_name)
        }

        private lateinit var viewModel: MetaDataSource

        /**
         * Inflates with attachToRoot set to true, so the layout's views become children of this
         * ConstraintLayout where the lazy lookups above can find them.
         */
        init {
            LayoutInflater.from(context).inflate(R.layout.player_metadata_overlay, this, true)
        }

        override fun bindViewModel(viewModel: MetaDataSource) {

            this.viewModel = viewModel
        }

        /**
         * Each call adds a new set of observers. It relies on onDetachedFromWindow removing them
         * before the next attach, or every update would be applied more than once.
         */
        private fun bindViewModelText() {
            viewModel.title.observe(lifecycleOwner) {
                textviewPlayerMetaDataVideoName?.apply {
                    text = it
                    contentDescription = it
                }
            }

            viewModel.subtitle.observe(lifecycleOwner) {
                textviewPlayerMetaDataShowName?.apply {
                    text = it
                    contentDescription = it
                }
            }

            // Only true shows the texts; false or null hides them with GONE, which also frees
            // their layout space. They become focusable only when visible and when FocusUtils
            // allows text focus.
            viewModel.visible.observe(lifecycleOwner) {
                textviewPlayerMetaDataShowName?.apply {
                    visibility = if (it == true) {View.VISIBLE} else {View.GONE}
                    this.isFocusable =  FocusUtils.isTextFocusable(this.context) && it == true
                }

                textviewPlayerMetaDataVideoName?.apply {
                    visibility = if (it == true) {View.VISIBLE} else {View.GONE}
                    this.isFocusable = FocusUtils.isTextFocusable(this.context) && it == true
                }

            }
        }

        /**
         * Each dimension is truncated to whole pixels before summing, so 48.5, 16.0 and 8.7 give
         * 48 + 16 + 8 = 72 rather than 73.
         */
        private fun applyMetaDataMargins() {
            val startMargin =
                resources.getDimension(R.dimen.player_back_button_size).toInt() +
                    resources.getDimension(R.dimen.grid_16).toInt() +
                    resources.getDimension(R.dimen.controls_margin).toInt()
            textviewPlayerMetaDataVideoName?.let { setStartMargin(it, startMargin) }
            textviewPlayerMetaDataShowName?.let { setStartMargin(it, startMargin) }
        }

        fun setStartMargin(view: View, @Px margin: Int) {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            params?.setMarginStart(margin)
            view.layoutParams = params
        }

        // region Lifecycle

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            lifecycleOwner.start()
            bindViewModelText()
            // Margins are applied only off television, and again on every attach, which repeats
            // the same value each time.
            if (!context.isTelevision()) applyMetaDataMargins()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            viewModel.title.removeObservers(lifecycleOwner)
            viewModel.subtitle.removeObservers(lifecycleOwner)
            viewModel.visible.removeObservers(lifecycleOwner)
            lifecycleOwner.stop()
        }

        // endregion
}
