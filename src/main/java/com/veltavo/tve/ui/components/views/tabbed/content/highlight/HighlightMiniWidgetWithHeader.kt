/*
 * Reuses the base highlight mini widget binding, then shows the header line and a label with a
 * fixed string, doing so after super.bind so these settings are applied last.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.highlight

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.isVisible
import model.CardModel
import com.veltavo.dlfgo.R
import tg.BaseHighlightMiniWidget

class HighlightMiniWidgetWithHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : BaseHighlightMiniWidget(context, attrs, 0) {
    override fun bind(model: CardModel) {
        super.bind(model)
        binding.run {
            line.isVisible = true
            label.isVisible = true
            label.text = label.context.getString(R.string.next_up_on)
        }
    }
}
