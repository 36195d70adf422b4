/*
 * Fills the mini schedule layout from a CardModel. Only a VideoCardModel brings a start time and a
 * live flag.
 */
package widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import databinding.DetailScheduleMiniBinding
import model.CardModel
import model.VideoCardModel
import time.TimeFormatter

/** A schedule row: start time, headline and the live badge; subclasses show or hide its header. */
open class ScheduleWidgetBase(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    val binding = DetailScheduleMiniBinding.inflate(LayoutInflater.from(context), this)

    open fun bind(model: CardModel) {
        // Any other card model shows an empty time and no live badge.
        val video = model as? VideoCardModel
        binding.time.text = video?.scheduleStart?.let { TimeFormatter.formatTime(it) } ?: ""
        binding.headline.text = model.headline()
        // isLive was fixed when the model was built, so the badge shows that moment until the card
        // is bound again.
        binding.liveBadge.visibility = if (video?.isLive == true) VISIBLE else GONE
    }
}
