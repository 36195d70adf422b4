/*
 * Shows an up-next card for the following episode, with a progress bar that counts down to zero
 * and then asks the view model to show the end card. bindViewModel wires clicks and LiveData
 * observers bound to a lifecycle owner that this view starts on attach and stops on detach.
 * Playhead updates store the elapsed time, episode data fill the texts and images, and each
 * countdown value rebuilds the animator. Clicks and detach strip the animator's listeners first,
 * so its end callback can no longer reach the view model.
 */
package com.veltavo.player.ui.overlay.upnext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.player.ui.overlay.upnext.utils.ImageBinder
import com.veltavo.player.ui.overlay.upnext.utils.NumberListUtils
import com.veltavo.player.utils.isTelevision
import kotlin.math.absoluteValue
import kotlin.math.min

/**
 * The animator factory and lifecycle owner are constructor parameters with defaults, so they can
 * be supplied from outside.
 */
internal class UpNextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val objectAnimatorFactory: LinearAnimatorFactory = LinearAnimatorFactory(),
    private val viewLifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
) : ConstraintLayout(context, attrs, defStyleAttr), ViewModelBinder {
    private val thumbnail by lazy { findViewById<ImageView>(UpNextIds.thumbnail_image) }
    private val textViewExtraInfo by lazy { findViewById<TextView>(UpNextIds.textView_episode_info) }
    private val closeLayout by lazy { findViewById<View>(UpNextIds.close_card) }
    private val textViewSubtitle by lazy { findViewById<TextView>(UpNextIds.textView_subtitle) }
    private val textViewTitle by lazy { findViewById<TextView>(UpNextIds.textView_title) }
    private val textViewEpisodeRating by lazy { findViewById<TextView>(UpNextIds.episode_rating_text_view) }
    private val imageViewEpisodeRating by lazy { findViewById<AppCompatImageView>(UpNextIds.episode_rating_image_view) }
    private val progressBarCountdown by lazy { findViewById<ProgressBar>(UpNextIds.progressBar_countdown) }

    /**
     * Current countdown animator; it becomes null once its animation ends, so pause and resume
     * calls are then skipped.
     */
    private var animator: ObjectAnimator? = null
    /**
     * Last playhead position from the view model, subtracted in startCountDown; it stays 0 until
     * the first non-null value arrives.
     */
    private var elapsedMillis: Long = 0

    init {
        LayoutInflater.from(context).inflate(UpNextLayout.layout_up_next_view, this, true)
    }

    override fun bindViewModel(viewModel: UpNextViewModelApi) {
        progressBarCountdown.setOnClickListener {
            // Listeners are removed before restarting, so the running animation's end no longer
            // triggers showEndCard.
            this.animator?.removeAllListeners()
            viewModel.startCountdown()
        }
        thumbnail.setOnClickListener {
            this.animator?.removeAllListeners()
            viewModel.startCountdown()
        }
        thumbnail.setOnFocusChangeListener { view, hasFocus -> applyFocusAlpha(view, hasFocus) }
        closeLayout.setOnClickListener { animator?.removeAllListeners(); viewModel.endCardClose() }

        viewModel.isPlaybackVisible.observe(viewLifecycleOwner) {
            // True pauses the countdown and false resumes it.
            if (it) animator?.pause() else animator?.resume()
        }
        viewModel.playheadMs.observe(viewLifecycleOwner) { it?.let { ms -> elapsedMillis = ms } }
        viewModel.visibility.observe(viewLifecycleOwner) { episode ->
            val it = episode ?: return@observe
            textViewTitle.text = it.title
            textViewSubtitle.text = it.subtitle
            textViewEpisodeRating.text = it.episodeRating
            textViewEpisodeRating.isVisible = it.episodeRating != null
            // The rating icon is shown only when a URL exists, and it is loaded at the watermark
            // height.
            imageViewEpisodeRating.isVisible = it.episodeRatingIcon != null
            it.episodeRatingIcon?.also { iconUrl ->
                ImageBinder.loadImage(
                    imageView = imageViewEpisodeRating,
                    imageUrl = iconUrl,
                    height = UpNextDimens.watermark_height_px
                )
            }

            it.thumbnailUrl?.also { thumbnailUrl ->
                ImageBinder.loadImage(
                    imageView = thumbnail,
                    imageUrl = thumbnailUrl,
                    height = UpNextDimens.thumb_height_px
                )
                // On television, focus moves to the thumbnail so that remote navigation starts
                // there.
                if (context.isTelevision()) {
                    thumbnail.requestFocusFromTouch()
                }
            }

            // The season and episode numbers are taken as the first two list elements; a null list
            // clears the info text.
            val numbers = NumberListUtils.toIntList(it.seasonNumber, it.episodeNumber)
            textViewExtraInfo.text =
                numbers?.let { (seasonNumber, episodeNumber) ->
                    context.getString(
                        UpNextStrings.up_next_episode_info,
                        seasonNumber,
                        episodeNumber
                    )
                } ?: ""
        }
        viewModel.upNextState.observe(viewLifecycleOwner) {
            it?.also { data -> startCountDown(viewModel, data) }
        }
    }

    private fun applyFocusAlpha(view: View?, isFocused: Boolean) {
        // Alpha values come from float resources, so the focused and unfocused looks are set
        // outside the code.
        view?.alpha = ResourcesCompat.getFloat(context.resources,
            if (isFocused) {
                UpNextDimens.alpha_focused
            } else {
                UpNextDimens.alpha_unfocused
            })
    }

    private fun startCountDown(
        viewModel: UpNextViewModelApi,
        upNextCountDownData: UpNextCountDownData
    ) {
        // The countdown targets the earlier of startMs and endMs. Example: startMs 30000, endMs
        // 32000, playhead 20000 gives target 10000; with durationMs 20000 the progress starts at
        // 1000*10000/20000 = 500 and animates to 0 over 10 seconds.
        val target = min(
            upNextCountDownData.startMs, upNextCountDownData.endMs
        ) - elapsedMillis
        val initialProgress = (MAX_PROGRESS * target /
            upNextCountDownData.durationMs).toInt()

        progressBarCountdown?.max = MAX_PROGRESS
        progressBarCountdown?.progress = initialProgress

        // Only the newest animator keeps a listener, so a replaced countdown cannot call
        // showEndCard.
        this.animator?.removeAllListeners()
        this.animator = objectAnimatorFactory.createIntAnimator(progressBarCountdown, "progress",
            initialProgress, 0).apply {
                // The absolute value keeps the duration non-negative when the playhead is already
                // past the target.
                duration = target.absoluteValue
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    // The reference is cleared before showEndCard so that later visibility changes
                    // do not touch the finished animator.
                    override fun onAnimationEnd(animation: Animator) {
                        this@UpNextView.animator?.removeAllListeners()
                        this@UpNextView.animator = null
                        viewModel.showEndCard()
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })

                start()
            }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starting the owner lets the bound observers receive updates while the view is attached.
        viewLifecycleOwner.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Once its listeners are removed, a detached view's animation cannot request the end card.
        animator?.removeAllListeners()
        viewLifecycleOwner.stop()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Focus goes to the thumbnail whenever the card becomes visible on television.
        if (context.isTelevision() && visibility == View.VISIBLE) {
            thumbnail.requestFocusFromTouch()
        }
    }

    companion object {
        // Countdown progress bar resolution
        private const val MAX_PROGRESS = 1000
    }
}
