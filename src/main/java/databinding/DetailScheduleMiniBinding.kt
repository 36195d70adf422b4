/*
 * Inflates detail_schedule_mini, always adds it to the given parent, and keeps its header, divider
 * line, time, headline and live badge.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of detail_schedule_mini, added to its parent. */
class DetailScheduleMiniBinding private constructor(
    val root: View,
    val header: TextView,
    val line: View,
    val time: TextView,
    val headline: TextView,
    val liveBadge: View
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): DetailScheduleMiniBinding {
            // Attach false followed by addView keeps root as the layout's own root, with
            // parent-made layout params.
            val root = inflater.inflate(R.layout.detail_schedule_mini, parent, false)
            parent.addView(root)
            return DetailScheduleMiniBinding(
                root, root.findViewById(R.id.schedule_header), root.findViewById(R.id.schedule_line),
                root.findViewById(R.id.schedule_time), root.findViewById(R.id.schedule_headline), root.findViewById(R.id.schedule_live_badge)
            )
        }
    }
}
