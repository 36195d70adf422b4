/*
 * Binds a card through the shared schedule widget base, then hides its header and divider line so
 * only the compact content remains.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.detailschedule

import android.content.Context
import android.util.AttributeSet
import android.view.View
import model.CardModel
import widget.ScheduleWidgetBase

class DetailScheduleMiniWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ScheduleWidgetBase(context, attrs, 0) {

    override fun bind(model: CardModel) {
        super.bind(model)
        binding.header.visibility = View.GONE
        binding.line.visibility = View.GONE
    }
}
