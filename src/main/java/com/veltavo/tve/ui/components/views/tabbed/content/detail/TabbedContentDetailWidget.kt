/*
 * A list-item view for one episode-like ContentModel: thumbnail, title, label, rating info,
 * progress meter, lock icon, new badge and an overflow menu that opens an info dialog. Each bind
 * stores the model, registers the view on the optional lifecycle owner so ON_RESUME binds it
 * again, and arms an impression callback that runs on the next draw only. While the view is
 * attached, the shared playing-index LiveData feeds ShowIsPlayingObserver, whose playingState
 * shows or hides the now-playing indicator. The binding is created only in getBindingView, so that
 * call must come before bind or any other use of the binding.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.detail

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.veltavo.common.ContextUtils
import com.veltavo.dlfgo.R
import com.veltavo.luna.features.callbacks.CallbackHandler
import com.veltavo.tve.databinding.TabbedContentDetailBinding
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEvent
import com.veltavo.tve.extensions.ProgressMeterCase
import com.veltavo.tve.extensions.attachWidget
import com.veltavo.tve.extensions.infoText
import com.veltavo.tve.extensions.labelText
import com.veltavo.tve.extensions.setupProgressMeter
import com.veltavo.tve.presentation.dialogs.ItemInfoDialog
import com.veltavo.tve.presentation.utils.DeviceUtils
import com.veltavo.tve.presentation.views.ProgressState
import com.veltavo.tve.ui.components.factories.tabbed.content.ContentItemClickListener
import com.veltavo.tve.ui.components.models.ContentItem
import com.veltavo.tve.ui.components.models.ContentModel
import com.veltavo.tve.ui.components.presenters.ShowIsPlayingObserver
import com.veltavo.tve.ui.components.utils.ToolbarUtils
import com.veltavo.tve.ui.components.views.BaseItemView
import com.veltavo.tve.ui.components.views.ImageBinder
import com.veltavo.tve.utils.OwnerTracker

/**
 * When lifecycleOwner is null, there is no resume rebinding, no now-playing updates and no handler
 * for the dialog's watch-now result.
 */
class TabbedContentDetailWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val lifecycleOwner: LifecycleOwner?,
    val playingObservers: PlayingObservers,
    private val displayShowTitle: Boolean = false,
    private val callBackHandler: CallbackHandler,
    private val onItemClickListener: ContentItemClickListener<ContentItem>? = null
) : BaseItemView<ContentModel>(context, attrs, defStyleAttr),
    LifecycleEventObserver {

    private lateinit var binding: TabbedContentDetailBinding
    /**
     * Holds the most recent bound model so that rebind can apply it again after a resume.
     */
    private var model: ContentModel? = null

    data class PlayingObservers(
        val playingVideoItemIndex: LiveData<Int>? = null,
        val showIsPlayingObserver: ShowIsPlayingObserver = ShowIsPlayingObserver(playingVideoItemIndex)
    )

    /**
     * This property has no storage of its own; reads and writes go to the shared observer's
     * position.
     */
    var listPosition: Int
        get() = showIsPlayingObserver.position
        set(value) {
            showIsPlayingObserver.position = value
        }
    private val showIsPlayingObserver = playingObservers.showIsPlayingObserver

    override fun getBindingView(): View {
        binding = TabbedContentDetailBinding.inflate(LayoutInflater.from(context), this, false)
        return binding.root
    }

    private fun rebind() {
        // This does nothing until bind has run at least once.
        model?.let { bind(it) }
    }

    private fun bindViews(model: ContentModel) {
        // Setup ProgressBar
        binding.root.setupProgressMeter(
            model,
            continueWatchingProgressEventHandler = true,
            progressMeterCase = ProgressMeterCase.SHOW_DETAILS,
            isNew = isNewBadgeEnabled() && model.isNew
        )

        val fontViews = listOf<View>(
            binding.description,
            binding.imageContainer.image,
            binding.info,
            binding.label,
            binding.nowPlayingText,
            binding.title,
            binding.imageContainer.videoProgressBar
        )
        // Each listed view gets a description built from the title and the show title, with a
        // missing show title passed as an empty string.
        ToolbarUtils.applyContentDescription(fontViews, model.title, model.showTitle ?: "")
        binding.menuIcon.contentDescription = resources.getString(R.string.three_dot_menu, model.title)
    }

    private fun bindActions(model: ContentModel) {
        binding.info.text = contentRatingText(model)
        binding.lockIcon.isVisible = !model.isUnlocked
        binding.menuIcon.setOnClickListener {
            showInfoDialog(model)
        }
        binding.imageContainer.videoProgressBar.setProgressState(ProgressState(model.progress, false))
        binding.root.attachWidget(this)
    }

    /**
     * The rating and runtime are each prefixed with two spaces when present and become empty when
     * missing. For example, rating "TV-14" with no runtime gives the arguments info, "  TV-14" and
     * "".
     */
    private fun contentRatingText(model: ContentModel) = context.getString(
        R.string.more_episodes_content_rating,
        model.infoText(context),
        (model.contentRating?.let { "  $it" } ?: ""),
        (model.runtime?.let { "  $it" } ?: "")
    )

    private fun showInfoDialog(model: ContentModel) {
        // If the hosting activity is not an AppCompatActivity, nothing happens: no dialog is shown
        // and no event is sent.
        val fragmentActivity = ContextUtils.getActivity(this) as? AppCompatActivity

        fragmentActivity?.supportFragmentManager?.let { fm ->
            ItemInfoDialog.newInstance(
                context,
                model,
                showWatchNowButton = true,
                callingAction = "watch now"
            )
                .show(
                    fm,
                    ItemInfoDialog.dialogTag
                )

            sendEvent(
                ScreenEvent.InfoDialogOpened(
                    model,
                    model.isNew
                )
            )
            lifecycleOwner?.let {
                // The listener key matches the dialog's callingAction. FragmentManager replaces
                // any earlier listener for that key, so repeated menu taps leave only one handler.
                fm.setFragmentResultListener("watch now", it) { _, _ ->
                    model.callingAction = "watch now"
                    notifyItemClicked(model, it)
                }
            }
        }
    }

    private fun setNewBadge(videoModel: ContentModel) {
        binding.newBadge.visibility = if (videoModel.isNew) View.VISIBLE else View.GONE
    }

    /**
     * This is a one-shot callback, armed by bind and cleared after the first draw that follows.
     */
    private var sendImpression: (() -> Unit)? = null

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Because the callback is cleared after it runs, each bind, including each resume rebind,
        // tracks at most one impression, and only once the view actually draws.
        sendImpression?.invoke()
        sendImpression = null
    }

    override fun bindModel(model: ContentModel) = bind(model)

    override fun bind(model: ContentModel) {
        // LifecycleRegistry ignores an observer that is already added. If the owner is already
        // resumed, the first add dispatches ON_RESUME at once, before model is set, so that rebind
        // does nothing.
        lifecycleOwner?.lifecycle?.addObserver(this)
        this.model = model

        // Setup description TextView
        binding.description.apply {
            text = model.description
            // The description is shown only on tablets; on phones it is set but stays hidden.
            visibility = if (DeviceUtils.isTablet(context)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Setup title TextView
        binding.title.text = model.title

        // Setup thumbnail
        ImageBinder.loadImage(binding.imageContainer.image, model.imageUrl)

        // The label shows the show title only when displayShowTitle is set, and otherwise falls
        // back to the label text or an empty string.
        binding.label.text = if (displayShowTitle) {
            model.showTitle
        } else {
            model.labelText(context) ?: ""
        }

        with(binding.clickOverlay) {
            setOnClickListener {
                // A missing itemIndex is reported as position 0.
                onItemClickListener?.onItemClicked(model, model.itemIndex ?: 0)
            }

            // By default, this view is selectable by Talkback, we don't want this behaviour
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
        }

        // The lambda captures this bind's model, so a later bind before a draw replaces what will
        // be tracked.
        sendImpression = {
            impressionTracker.trackImpression(model)
        }

        bindActions(model)
        bindViews(model)

        setNewBadge(model)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without an owner, none of these observers are registered; without a playing-index
        // LiveData, only playingState is observed.
        lifecycleOwner?.let { owner ->
            playingObservers.playingVideoItemIndex?.observe(owner, showIsPlayingObserver)
            showIsPlayingObserver.playingState.observe(owner) {
                // A null playingState value would throw here.
                binding.nowPlaying.visibility = if (it!!) VISIBLE else GONE
            }
            OwnerTracker.observe(owner)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This removal does not depend on the owner, unlike the registration in
        // onAttachedToWindow.
        playingObservers.playingVideoItemIndex?.removeObserver(showIsPlayingObserver)
        lifecycleOwner?.let {
            showIsPlayingObserver.playingState.removeObservers(it)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Rebinding on resume refreshes the progress, lock state and the other bound fields
            // from the stored model.
            Lifecycle.Event.ON_RESUME -> {
                rebind()
            }
            Lifecycle.Event.ON_DESTROY -> {
                // The view unregisters itself here so the destroyed owner's lifecycle no longer
                // holds it.
                lifecycleOwner?.lifecycle?.removeObserver(this)
            }
            else -> {
                // No-op
            }
        }
    }

    fun notifyItemClicked(model: ContentModel, owner: LifecycleOwner) {
        // This uses the same index fallback as the click overlay and is what the dialog's
        // watch-now result reaches.
        onItemClickListener?.onItemClicked(model, model.itemIndex ?: 0)
    }

    companion object
}
