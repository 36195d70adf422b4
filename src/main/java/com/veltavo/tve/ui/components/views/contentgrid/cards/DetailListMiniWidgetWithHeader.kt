/*
 * Binds list items like DetailListMiniWidget, then shows its header with the item's subtitle.
 */
package com.veltavo.tve.ui.components.views.contentgrid.cards

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.isVisible
import models.ListItemModel
import widgets.DetailListMiniWidget

class DetailListMiniWidgetWithHeader
@JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : DetailListMiniWidget(context, attrs, 0) {

  override fun bindItem(model: ListItemModel) {
    // The parent binds first, so the header changes below are not overwritten.
    super.bindItem(model)

    binding.header.run {
      isVisible = true
      text = model.getSubtitle()
    }
  }
}
