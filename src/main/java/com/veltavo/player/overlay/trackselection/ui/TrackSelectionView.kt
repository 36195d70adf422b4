/*
 * Shows the audio and subtitle track lists in a match-parent PopupWindow that follows this view's
 * attachment and visibility. bind must supply the view model before the view is attached, because
 * onAttachedToWindow builds the popup content and starts observing the view model only then. The
 * observers push track lists and selections into the two adapters. onDetachedFromWindow removes
 * those observers, stops the lifecycle owner and dismisses the popup. The close button resets the
 * selection, and any dismissal tells the view model to hide text tracks.
 */
package com.veltavo.player.overlay.trackselection.ui

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.player.overlay.trackselection.ResourceIds
import com.veltavo.player.overlay.trackselection.ResourceLayouts
import com.veltavo.player.overlay.trackselection.ResourceStrings
import com.veltavo.player.overlay.trackselection.TrackSelectionViewBinder
import com.veltavo.player.overlay.trackselection.TrackSelectionViewModel
import com.veltavo.player.overlay.trackselection.ui.adapters.AudioTrackAdapter
import com.veltavo.player.overlay.trackselection.ui.adapters.TextTrackAdapter
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.player.utils.ResourcesWrapper

internal class TrackSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val resourcesWrapper: ResourcesWrapper = ResourcesWrapper(context),
    private val viewLifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
) : ConstraintLayout(context, attrs, defStyleAttr), TrackSelectionViewBinder {

    /**
     * Null until bind is called; while it is null, setup and observation are skipped.
     */
    private var viewModel: TrackSelectionViewModel? = null
    private val popupWindow: PopupWindow
    private val contentView: View

    /**
     * Created in setupViews; observeTrackSelection runs after it, because its observers write to
     * these adapters.
     */
    private lateinit var audioTrackSelectionAdapter: AudioTrackAdapter
    private lateinit var textTrackSelectionAdapter: TextTrackAdapter

    init {
        // Make view focusable
        isFocusable = true
        descendantFocusability = FOCUS_AFTER_DESCENDANTS

        // The size is fixed here, but the content is only assigned in setupViews.
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Inflate the view for the popup
        contentView = LayoutInflater.from(context).inflate(ResourceLayouts.TRACK_SELECTION, this, false)
    }

    override fun bind(viewModel: TrackSelectionViewModel) {
        this.viewModel = viewModel
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Started before observeTrackSelection registers observers with it, and stopped on detach
        // only after they are removed.
        viewLifecycleOwner.start()
        with(popupWindow) {
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(BitmapDrawable(null, ""))
            setOnDismissListener { onPopupDismissed() }
        }
        setupViews()
        observeTrackSelection()
        // Shows the popup if the view is already visible when it is attached, since setVisibility
        // may have run before the content was set up.
        if (visibility == VISIBLE) {
            showPopup()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewModel?.apply {
            selectedTextTrack.removeObservers(viewLifecycleOwner)
            selectedAudioTrack.removeObservers(viewLifecycleOwner)
            textTracks.removeObservers(viewLifecycleOwner)
            audioTracks.removeObservers(viewLifecycleOwner)
        }
        viewLifecycleOwner.stop()
        with(popupWindow) {
            // The listener is cleared first so that this dismissal does not call
            // setTextTracksVisible(false).
            setOnDismissListener(null)
            dismiss()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Only VISIBLE and GONE are handled; INVISIBLE leaves the popup as it is.
        when (visibility) {
            View.VISIBLE -> showPopup()
            View.GONE -> if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
    }

    private fun observeTrackSelection() {
        viewModel?.apply {
            selectedTextTrack.observe(viewLifecycleOwner) {
                textTrackSelectionAdapter.selectedItem = it
            }
            selectedAudioTrack.observe(viewLifecycleOwner) {
                audioTrackSelectionAdapter.selectedItem = it
            }
            textTracks.observe(viewLifecycleOwner) {
                textTrackSelectionAdapter.items = it
            }
            audioTracks.observe(viewLifecycleOwner) {
                audioTrackSelectionAdapter.items = it
            }
        }
    }

    private fun setupViews() {
        val viewModel = this.viewModel ?: return
        with(viewModel) {
            val titleView = lazy { contentView.findViewById<TextView>(ResourceIds.TRACK_SELECTION_AUDIO_TITLE_TEXTVIEW) }
            val subtitleView =
                lazy { contentView.findViewById<TextView>(ResourceIds.TRACK_SELECTION_SUBTITLE_TITLE_TEXTVIEW) }
            val closeView = lazy { contentView.findViewById<View>(ResourceIds.TRACK_SELECTION_CLOSE) }
            val audioRecyclerView = lazy {
                contentView.findViewById<RecyclerView>(ResourceIds.TRACK_SELECTION_AUDIO_RECYCLERVIEW)
            }
            val subtitlesRecyclerView = lazy {
                contentView.findViewById<RecyclerView>(ResourceIds.TRACK_SELECTION_SUBTITLE_RECYCLERVIEW)
            }
            titleView.value.text = context.resources.getString(ResourceStrings.TRACK_SELECTION_AUDIO_TITLE_VIEW)
            subtitleView.value.text = context.resources.getString(ResourceStrings.TRACK_SELECTION_SUBTITLE_TITLE_VIEW)
            // Clicking close resets the selection and dismisses the popup, which also triggers
            // onPopupDismissed through the listener.
            closeView.value?.setOnClickListener {
                onCloseClicked(viewModel)
            }

            // Audio tracks
            audioTrackSelectionAdapter = AudioTrackAdapter(viewModel)
            // Seeds each adapter with the current values, using an empty list when none are set,
            // until the observers deliver updates.
            audioTrackSelectionAdapter.items = audioTracks.value.orEmpty()
            audioTrackSelectionAdapter.selectedItem = selectedAudioTrack.value
            audioRecyclerView.value.apply {
                layoutManager = SmoothScrollLayoutManager(context)
                adapter = audioTrackSelectionAdapter
            }

            // Text tracks
            textTrackSelectionAdapter = TextTrackAdapter(resourcesWrapper, viewModel)
            textTrackSelectionAdapter.items = textTracks.value.orEmpty()
            textTrackSelectionAdapter.selectedItem = selectedTextTrack.value
            subtitlesRecyclerView.value.apply {
                layoutManager = SmoothScrollLayoutManager(context)
                adapter = textTrackSelectionAdapter
            }

            // The content is attached only once both adapters and layout managers are in place.
            popupWindow.contentView = contentView
        }
    }

    private fun showPopup() {
        with(popupWindow) {
            // Anchored to this view's window at the top-end corner, with no offset.
            showAtLocation(this@TrackSelectionView, Gravity.END or Gravity.TOP, 0, 0)
        }
    }

    private fun onCloseClicked(viewModel: TrackSelectionViewModel) {
        viewModel.resetSelection()
        popupWindow.dismiss()
    }

    private fun onPopupDismissed() {
        // Runs on every dismissal while the listener is set, whether from the close button, a
        // touch outside, or setVisibility(GONE).
        viewModel?.setTextTracksVisible(false)
    }
}
