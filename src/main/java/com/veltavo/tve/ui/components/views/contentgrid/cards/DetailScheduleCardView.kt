/*
 * Binds a ListItemModel into a schedule card: image and title for every item, then video-only or
 * link-only settings chosen by the model's subtype. The bound views are registered with ViewState
 * under the item's id and subtitle. getBindingView must run first, because it sets binding.
 */
package com.veltavo.tve.ui.components.views.contentgrid.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.veltavo.dlfgo.R
import common.ViewState
import databinding.ComponentDetailScheduleItemBinding
import extensions.isNotNullOrEmpty
import imageloading.loadImage
import models.ListItemModel
import models.ListLinkModel
import models.ListVideoModel
import progress.VideoProgress
import viewextensions.getDefaultLabel
import widgets.BaseCardView

class DetailScheduleCardView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : BaseCardView(context, attrs, 0) {

  /**
   * Set only in getBindingView; reading it earlier throws UninitializedPropertyAccessException.
   */
  lateinit var binding: ComponentDetailScheduleItemBinding

  override fun getBindingView(): View {
    return ComponentDetailScheduleItemBinding.inflate(LayoutInflater.from(context), this, false).also {
      binding = it
    }.root
  }

  /**
   * Any model that is not a ListItemModel throws ClassCastException here.
   */
  override fun bindItem(model: Any) = (model as ListItemModel).run {
    binding.run {
      imageContainer.image.loadImage(model.getImageUrl())
      title.text = model.getTitle()
      // Safe casts give null for the other subtype, and each setter then does nothing.
      setListVideoModel(model as? ListVideoModel)
      setListLinkModel(model as? ListLinkModel)
      ViewState.registerViews(
        listOf(
          imageContainer.image,
          title,
          tileBadge,
          label,
          liveBadge,
          networkIcon,
          tileBadge,
          imageContainer.videoProgressBar
        ),
        model.getId(),
        model.getSubtitle() ?: ""
      )
    }
  }

  private fun setListVideoModel(listVideoModel: ListVideoModel?) = binding.run {
    listVideoModel?.let {
      setLabelAndTitle(listVideoModel)

      lockIcon.isVisible = !listVideoModel.isUnlocked()

      liveBadge.isVisible = listVideoModel.isLive

      val tagsValue = listVideoModel.badges?.firstOrNull()?.tagLabelAndValue

      // The first badge's tag wins; otherwise the text is the new-badge string for new videos, or
      // empty.
      tileBadge.text = tagsValue
        ?: if (listVideoModel.isNew) tileBadge.context.getString(R.string.new_badge_text) else ""

      // The badge shows when there is a tag, the video is new or it is live. For example, with no
      // tag, not new and live, the badge shows with empty text.
      tileBadge.isVisible =
        !(!tagsValue.isNotNullOrEmpty() && !listVideoModel.isNew && !listVideoModel.isLive)

      imageContainer.videoProgressBar.bindProgress(VideoProgress(listVideoModel.progress, false))
      networkIcon.loadImage(listVideoModel.networkLogoUrl)
    }
  }

  private fun setListLinkModel(listLinkModel: ListLinkModel?) = binding.run {
    listLinkModel?.let {
      networkIcon.isGone = true
      liveBadge.isGone = true
      label.text = ""
    }
  }

  private fun setLabelAndTitle(video: ListVideoModel) = binding.run {
    val text = if (video.hasCustomLabel) video.getCustomLabel(context) else video.getDefaultLabel(context)
    val title = video.videoTitle

    label.text = text
    this.title.text = title
  }
}
