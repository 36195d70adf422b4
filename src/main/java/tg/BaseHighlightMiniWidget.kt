/*
 * A frame layout that inflates the highlight-mini layout into itself and fills it from any
 * CardModel. Subclasses may override bind to change what it shows.
 */
package tg

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import databinding.HighlightMiniBinding
import image.ImageLoader
import model.CardModel
import model.VideoCardModel
import time.TimeFormatter

/**
 * A highlighted item in one row: image, headline, title and start time; the divider line and the
 * label stay hidden unless a subclass shows them.
 */
open class BaseHighlightMiniWidget(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this view as its parent, so the child views are attached in the constructor
     * and are ready before the first bind.
     */
    val binding = HighlightMiniBinding.inflate(LayoutInflater.from(context), this)

    open fun bind(model: CardModel) = binding.run {
        // Reset at the start of every bind, so a reused widget never keeps a line or a label from
        // an earlier item.
        line.isVisible = false
        label.isVisible = false
        headline.text = model.headline()
        title.text = model.title().orEmpty()
        // A null or empty title hides the title view rather than leaving a blank line.
        title.isVisible = !model.title().isNullOrEmpty()
        // Only a VideoCardModel has a start time. Any other model, or a missing start, clears the
        // time text and hides the time view.
        val start = (model as? VideoCardModel)?.scheduleStart
        time.text = start?.let { TimeFormatter.formatTime(it) }.orEmpty()
        time.isVisible = start != null
        ImageLoader.loadImage(image, model.imageUrl())
    }
}
