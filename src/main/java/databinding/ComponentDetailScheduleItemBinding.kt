/*
 * Inflates component_detail_schedule_item and keeps its views in fields, grouping the image, its
 * container and the progress bar in a nested holder. All lookups run once, here, so callers do not
 * repeat findViewById.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veltavo.dlfgo.R
import com.veltavo.tve.presentation.views.VideoProgressBar

/** The views of component_detail_schedule_item. */
class ComponentDetailScheduleItemBinding private constructor(
    val root: View,
    val imageContainer: ImageContainer,
    val title: TextView,
    val tileBadge: TextView,
    val label: TextView,
    val liveBadge: TextView,
    val networkIcon: ImageView,
    val lockIcon: ImageView
) {
    /** The card's image with the progress bar over its foot. */
    class ImageContainer(val root: View, val image: ImageView, val videoProgressBar: VideoProgressBar)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ComponentDetailScheduleItemBinding {
            // Inflating with attach false returns the layout's own root, whereas attach true would
            // return the parent. The parent still supplies layout params for the root.
            val root = inflater.inflate(R.layout.component_detail_schedule_item, parent, false)
            // With a null parent, attachToParent adds nothing.
            if (attachToParent) parent?.addView(root)
            // Every lookup, the image container's included, searches from the root, so the ids
            // must be unique within this layout.
            return ComponentDetailScheduleItemBinding(
                root,
                ImageContainer(
                    root.findViewById(R.id.schedule_card_image_container),
                    root.findViewById(R.id.schedule_card_image),
                    root.findViewById(R.id.schedule_card_progress)
                ),
                root.findViewById(R.id.schedule_card_title),
                root.findViewById(R.id.schedule_card_tile_badge),
                root.findViewById(R.id.schedule_card_label),
                root.findViewById(R.id.schedule_card_live_badge),
                root.findViewById(R.id.schedule_card_network_icon),
                root.findViewById(R.id.schedule_card_lock_icon)
            )
        }
    }
}
