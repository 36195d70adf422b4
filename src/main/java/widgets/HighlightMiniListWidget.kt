/*
 * Fills one highlight-list row from a model, using the view binding inflated into this widget at
 * construction. bindItem always hides the header and divider, loads the image, sets the title, and
 * shows the label only for a video model whose default label is non-empty.
 */
package widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import databinding.HighlightMiniListBinding
import imageloading.loadImage
import models.ListItemModel
import models.ListVideoModel
import viewextensions.getDefaultLabel

/** A row of a highlight list: image, title and the video's label; header and divider hidden. */
open class HighlightMiniListWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: HighlightMiniListBinding = HighlightMiniListBinding.inflate(LayoutInflater.from(context), this)

    open fun bindItem(model: ListItemModel) = binding.run {
        header.isVisible = false
        line.isVisible = false
        image.loadImage(model.getImageUrl())
        title.text = model.getTitle()
        // A model that is not a ListVideoModel, or a null label, becomes the empty string, which
        // the next line turns into a hidden label.
        label.text = (model as? ListVideoModel)?.getDefaultLabel(context).orEmpty()
        label.isVisible = label.text.isNotEmpty()
    }
}
