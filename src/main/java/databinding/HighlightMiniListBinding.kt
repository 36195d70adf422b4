/*
 * Inflates list_card_highlight_mini, always adds it to the given parent, and keeps its header,
 * line, image, title and label views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of list_card_highlight_mini, added to its parent. */
class HighlightMiniListBinding private constructor(
    val root: View,
    val header: TextView,
    val line: View,
    val image: ImageView,
    val title: TextView,
    val label: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): HighlightMiniListBinding {
            // Attach false then addView keeps root as the layout's own root, so the lookups below
            // stay within this layout.
            val root = inflater.inflate(R.layout.list_card_highlight_mini, parent, false)
            parent.addView(root)
            return HighlightMiniListBinding(
                root, root.findViewById(R.id.list_highlight_header), root.findViewById(R.id.list_highlight_line),
                root.findViewById(R.id.list_highlight_image), root.findViewById(R.id.list_highlight_title),
                root.findViewById(R.id.list_highlight_label)
            )
        }
    }
}
