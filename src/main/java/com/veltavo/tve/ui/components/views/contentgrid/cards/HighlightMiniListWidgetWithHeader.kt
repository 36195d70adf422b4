/*
 * Binds items like HighlightMiniListWidget, then shows the separator line and a header with the
 * item's subtitle.
 */
package com.veltavo.tve.ui.components.views.contentgrid.cards

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.isVisible
import models.ListItemModel
import widgets.HighlightMiniListWidget

class HighlightMiniListWidgetWithHeader
@JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : HighlightMiniListWidget(context, attrs, 0) {

  override fun bindItem(model: ListItemModel) {
    super.bindItem(model)

    // line is only the run receiver; the header is reached through binding directly.
    binding.line.run {
      isVisible = true
      binding.header.isVisible = true
      binding.header.text = model.getSubtitle()
    }
  }
}
