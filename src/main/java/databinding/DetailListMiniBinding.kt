/*
 * Inflates list_card_detail_mini, always adds it to the given parent, and keeps its header, title
 * and label views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of list_card_detail_mini, added to its parent. */
class DetailListMiniBinding private constructor(
    val root: View,
    val header: TextView,
    val title: TextView,
    val label: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): DetailListMiniBinding {
            // Inflating with attach false and then calling addView keeps root as the layout's own
            // root, with layout params made for this parent.
            val root = inflater.inflate(R.layout.list_card_detail_mini, parent, false)
            parent.addView(root)
            return DetailListMiniBinding(
                root, root.findViewById(R.id.list_detail_header), root.findViewById(R.id.list_detail_title),
                root.findViewById(R.id.list_detail_label)
            )
        }
    }
}
