/*
 * Shows one card in a large schedule layout, with a description that fully expands only in
 * landscape, a progress bar, and a live badge, lock icon or fallback image and text when they
 * apply. getBindingView inflates the layout and stores it in binding, so it has to run before
 * bind. bind casts the item to CardModel and, where possible, to VideoCardModel, then calls one
 * setter per view. Each setter hides its view when the text is empty or the flag is not true.
 * Last, it tracks video items and tags the filled views for analytics.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.detailschedule

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import model.CardModel
import model.VideoCardModel
import com.veltavo.dlfgo.R
import com.veltavo.tve.presentation.views.VideoProgressBar
import analytics.ScheduleAnalytics
import analytics.ScheduleTracker
import image.ImageLoader
import images.ImageItemSelector
import formatters.OverlineFormatter
import dateformat.formatTime
import time.TimeFormatter
import kotlin.collections.listOf
import display.isPortrait
import progress.ProgressInfo
import widget.ScheduleLargeWidgetBase
import databinding.DetailScheduleLargeBinding

class DetailScheduleLargeWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ScheduleLargeWidgetBase(context, attrs, 0) {

    /**
     * Only getBindingView assigns this. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: DetailScheduleLargeBinding

    private fun setExpandableTextView(model: CardModel) {
        binding.expandableTextView.apply {
            setExpandableText(model.getDescription())
            visibility = if (model.getDescription().isEmpty()) {
                 GONE
            } else {
                VISIBLE
            }
            // In portrait the description is capped at six lines and cannot be expanded. In
            // landscape the expand option is turned on instead.
            if (context.isPortrait) {
                textBinding.descriptionText.maxLines = 6
                textBinding.expandOptionText.visibility = View.GONE
            } else {
                enableExpandOption()
            }

            setDescriptionTextStyle(R.style.AndroidMobileBodySmall)
            setExpandOptionTextStyle(R.style.AndroidMobileBodySmall)
        }
    }

    private fun setFallbackImage(videoModel: VideoCardModel?) {
        val imageView = binding.fallbackImage as? ImageView
        imageView?.run {
            // With no model or no selectable image, an empty URL goes to the loader. The view
            // stays dimmed to 0.12 alpha and shows only for fallback items.
            val imageUrl = ImageItemSelector.first(videoModel?.imageSource?.images)?.url ?: ""
            ImageLoader.loadImage(this, imageUrl)
            alpha = 0.12f
            visibility = if (videoModel?.isFallbackItem == true) View.VISIBLE else View.GONE
        }
    }

    private fun setFallbackText(isFallbackItem: Boolean?) {
        binding.fallbackText?.run {
            text = context.resources.getString(R.string.live_fallback_text)
            visibility = if (isFallbackItem == true) View.VISIBLE else View.GONE
        }
    }

    private fun setHeadLine(model: CardModel) {
        binding.headline.apply {
            text = model.headline()
            visibility = if (text.isNotEmpty()) VISIBLE else GONE
        }
    }

    private fun setOverLineText(videoModel: VideoCardModel?) {
        binding.overline.run {
            text = videoModel?.let { OverlineFormatter.format(it, context) } ?: ""
            visibility = if (text.isNotEmpty()) VISIBLE else GONE
        }
    }

    private fun setProgressBar(videoModel: VideoCardModel?) {
        // Falls back to 50 when either schedule bound is missing, even if progress is set. For
        // example, a start time with a null end gives 50. It also gives 50 when both bounds exist
        // but progress is null.
        val progress =
            if (videoModel?.scheduleStart == null || videoModel.scheduleEnd == null) {
                50
            } else {
                videoModel.progress ?: 50
            }
        (binding.imageContainer.progressBar as VideoProgressBar).update(
            ProgressInfo(
                progress,
                videoModel?.isLive ?: false
            )
        )
    }

    private fun setScheduleStart(videoModel: VideoCardModel?) {
        // Shows a fixed placeholder time when the model or its start time is missing.
        binding.scheduledStart.text =
            videoModel?.scheduleStart?.let { TimeFormatter.formatTime(it) } ?: "00:00 AM"
    }

    private fun setUnderlineText(videoModel: VideoCardModel?) {
        binding.underline.text = videoModel?.underlineText ?: ""
        binding.underline.visibility = if (binding.underline.text.isNotEmpty()) VISIBLE else GONE
    }

    override fun bind(item: Any) {
        // This hard cast throws for any item that is not a CardModel. videoModel is null for other
        // card types, so the video-only views fall back to their hidden or default states.
        val cardModel = item as CardModel
        val videoModel = cardModel as? VideoCardModel

        setHeadLine(cardModel)
        setExpandableTextView(cardModel)
        setFallbackText(videoModel?.isFallbackItem)
        setOverLineText(videoModel)
        setUnderlineText(videoModel)
        setProgressBar(videoModel)
        setScheduleStart(videoModel)

        binding.imageContainer.image.apply {
            val imageURL = cardModel.imageUrl()
            ImageLoader.loadImage(this, imageURL)
        }

        binding.liveBadge.run {
            visibility = if (videoModel?.isLive == true)
                View.VISIBLE
            else View.GONE
        }

        // Runs on every bind of a video card, so rebinding the same item tracks it again.
        videoModel?.let {
            ScheduleTracker().track(it)
        }

        // A null model or a null lock flag reaches the lambda as null and hides the icon.
        binding.lockIcon.visibility = videoModel?.isLocked.let {
            if (it == true) View.VISIBLE else View.GONE
        }

        setFallbackImage(videoModel)

        // These views are tagged with the card's id and its title, or with an empty string when
        // the title is null.
        val views = listOf(
            binding.imageContainer.image,
            binding.underline,
            binding.overline,
            binding.expandableTextView,
            binding.fallbackImage,
            binding.liveBadge,
            binding.scheduledStart,
            binding.fallbackText,
            binding.headline,
            binding.imageContainer.progressBar
        )

        ScheduleAnalytics.tagViews(
            views,
            cardModel.getId(),
            cardModel.title() ?: ""
        )
    }

    override fun getBindingView(): View {
        // attachToRoot is false, so the caller adds the returned root. Storing binding here is
        // what bind later depends on.
        DetailScheduleLargeBinding.inflate(LayoutInflater.from(context), this, false).apply {
            binding = this
            return binding.root
        }
    }

    companion object
}
