/*
 * Binds a card through the shared schedule widget base, then shows the divider line and a header
 * filled with the model's title, overriding whatever state the base bind left them in.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.detailschedule

import android.content.Context
import android.util.AttributeSet
import android.view.View
import model.CardModel
import widget.ScheduleWidgetBase

class DetailScheduleMiniWidgetWithHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScheduleWidgetBase(context, attrs, 0) {
    override fun bind(model: CardModel) {
        super.bind(model)
        binding.line.visibility = View.VISIBLE
        binding.header.run {
            visibility = View.VISIBLE
            text = model.title()
        }
    }
}
