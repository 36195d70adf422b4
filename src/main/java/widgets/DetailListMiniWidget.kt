/*
 * Inflates the detail-list mini layout into itself and fills it from a ListItemModel.
 */
package widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import databinding.DetailListMiniBinding
import models.ListItemModel
import models.ListVideoModel
import viewextensions.getDefaultLabel

/** A row of a detail list: title and the video's label (its own or the default); header hidden. */
open class DetailListMiniWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: DetailListMiniBinding = DetailListMiniBinding.inflate(LayoutInflater.from(context), this)

    open fun bindItem(model: ListItemModel) = binding.run {
        // Hidden on every bind, so that subclasses can show the header after calling super.
        header.isVisible = false
        title.text = model.getTitle()
        // A video model uses its custom label when that label is not blank, and otherwise the
        // default season/episode and duration label. A link model gets an empty label.
        label.text = (model as? ListVideoModel)?.let {
            if (it.hasCustomLabel) it.getCustomLabel(context) else it.getDefaultLabel(context)
        }.orEmpty()
        // An empty label hides the view, so link rows show only the title.
        label.isVisible = label.text.isNotEmpty()
    }
}
