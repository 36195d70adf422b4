/*
 * Inflates highlight_mini, always adds it to the given parent, and keeps its line, label, image,
 * headline, title and time views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of highlight_mini, added to its parent. */
class HighlightMiniBinding private constructor(
    val root: View,
    val line: View,
    val label: TextView,
    val image: ImageView,
    val headline: TextView,
    val title: TextView,
    val time: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): HighlightMiniBinding {
            // Attach false then addView keeps root as the layout's own root, so the lookups below
            // stay within this layout.
            val root = inflater.inflate(R.layout.highlight_mini, parent, false)
            parent.addView(root)
            return HighlightMiniBinding(
                root, root.findViewById(R.id.highlight_line), root.findViewById(R.id.highlight_label),
                root.findViewById(R.id.highlight_image), root.findViewById(R.id.highlight_headline),
                root.findViewById(R.id.highlight_title), root.findViewById(R.id.highlight_time)
            )
        }
    }
}
