/*
 * A ConstraintLayout overlay that shows playback debug text. It starts hidden, subscribes to the
 * manager's state stream when attached to a window, and draws each state through renderState. Info
 * states fill each TextView from the state's text or from keyed lookups on the helper, and hide
 * any view whose text is empty. Visibility states show or hide the whole overlay. On detach it
 * stops the manager, and measuring is routed through MeasureHelper.
 */
package com.veltavo.debugoverlay

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import com.veltavo.di.KoinScopes
import com.veltavo.di.KoinSetup
import com.veltavo.playerview.MeasureHelper
import com.veltavo.videoplayer.R
import discovery.koin.core.Koin
import io.reactivex.disposables.CompositeDisposable

class PlayerDebugOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    koinInstance: Koin = KoinSetup.getOrCreateKoin(context)
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleObserver {

    /**
     * Both delegated dependencies below are resolved from this value, so it has to be declared
     * before them, as it is here.
     */
    internal val koinScope = koinInstance.h("playerSession", KoinScopes.playerSession())

    private val playerDebugViewManager by koinScope.inject<DebugOverlayManager>()
    private val extraDebugInfoHelper by koinScope.inject<ExtraDebugInfoHelper>()

    /**
     * Lazy lookups run on first render, after the layout's children exist, and each view is found
     * only once.
     */
    private val overlayDebugInfo by lazy { findViewById<TextView>(R.id.overlay_debug_info) }
    private val overlayErrorInfo by lazy { findViewById<TextView>(R.id.overlay_error_info) }

    private val captionsInfo by lazy { findViewById<TextView>(R.id.captions_info) }
    private val selectedCaption by lazy { findViewById<TextView>(R.id.selected_caption) }
    private val selectedAudio by lazy { findViewById<TextView>(R.id.selected_audio) }
    private val audioTracks by lazy { findViewById<TextView>(R.id.audio_tracks) }

    private val playingVideoSegmentUrl by lazy { findViewById<TextView>(R.id.playing_video_segment_url) }
    private val playingAudioSegmentUrl by lazy { findViewById<TextView>(R.id.playing_audio_segment_url) }
    private val loadingVideoSegmentUrl by lazy { findViewById<TextView>(R.id.loading_video_segment_url) }
    private val loadingAudioSegmentUrl by lazy { findViewById<TextView>(R.id.loading_audio_segment_url) }

    private val disposables: CompositeDisposable = CompositeDisposable()

    private val measureHelper = MeasureHelper(this)

    init {
        // The overlay stays hidden until a Visibility state with visible set to true arrives,
        // however many Info states are rendered first.
        visibility = View.GONE
    }

    /**
     * Info only changes the child views and never the overlay's own visibility, while Visibility
     * only toggles the overlay. For example, if the helper returns null for "Exception", only the
     * error view is hidden.
     */
    internal fun renderState(state: DebugOverlayState) {
        when (state) {
            is DebugOverlayState.Info -> {
                setTextOrHide(overlayDebugInfo, state.text)
                setTextOrHide(overlayErrorInfo, extraDebugInfoHelper.info("Exception"))

                setTextOrHide(captionsInfo, extraDebugInfoHelper.info("AvailableCaptions"))
                setTextOrHide(audioTracks, extraDebugInfoHelper.info("AvailableAudios"))
                setTextOrHide(selectedCaption, extraDebugInfoHelper.info("SelectedCaptionTrack"))
                setTextOrHide(selectedAudio, extraDebugInfoHelper.info("SelectedAudioTrack"))

                // Each pair of keys picks one URL: the media key chooses video or audio and
                // "Playing" or "Loading" chooses the stage, giving four separate views.
                setTextOrHide(playingVideoSegmentUrl, extraDebugInfoHelper.segmentUrl("VideoSegmentUrl", "Playing"))
                setTextOrHide(playingAudioSegmentUrl, extraDebugInfoHelper.segmentUrl("AudioSegmentUrl", "Playing"))
                setTextOrHide(loadingVideoSegmentUrl, extraDebugInfoHelper.segmentUrl("VideoSegmentUrl", "Loading"))
                setTextOrHide(loadingAudioSegmentUrl, extraDebugInfoHelper.segmentUrl("AudioSegmentUrl", "Loading"))
            }
            is DebugOverlayState.Visibility -> {
                visibility = if (state.visible) View.VISIBLE else View.GONE
            }
        }
    }

    // Shows the view with the given text, or hides it when there is no text.
    internal fun setTextOrHide(view: TextView, text: String?) {
        // Both null and "" hide the view, but a string of spaces is still shown.
        if (text.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Every attach adds a new subscription, and each emitted state is rendered as it arrives.
        disposables.b(playerDebugViewManager.stateChanges().subscribe {
            renderState(it)
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // onAttachedToWindow only subscribes again and never restarts the manager, so after a
        // detach and reattach the manager stays stopped.
        playerDebugViewManager.stop()
        disposables.e()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The helper's result supplies the width and height specs passed to the superclass, so it
        // can replace either incoming spec.
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec).run {
            super.onMeasure(width(), height())
        }
    }
}
