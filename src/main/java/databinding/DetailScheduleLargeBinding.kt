/*
 * Inflates detail_schedule_large, adds it to the parent only when asked, and collects its views,
 * with the image and progress bar grouped together. fallbackText is the only nullable view, so
 * callers must allow for it being absent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veltavo.dlfgo.R
import widget.ExpandableTextView

/** The views of detail_schedule_large, with its image container. */
class DetailScheduleLargeBinding private constructor(
    val root: View,
    val imageContainer: ImageContainer,
    val headline: TextView,
    val overline: TextView,
    val underline: TextView,
    val scheduledStart: TextView,
    val expandableTextView: ExpandableTextView,
    val fallbackImage: View,
    val fallbackText: TextView?,
    val liveBadge: View,
    val lockIcon: View
) {
    /**
     * Unlike the other containers, this one keeps no root view, only the image and the progress
     * bar.
     */
    class ImageContainer(val image: ImageView, val progressBar: View)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DetailScheduleLargeBinding {
            // Attach false makes inflate return the layout's root rather than the parent, so the
            // lookups below start from this layout.
            val root = inflater.inflate(R.layout.detail_schedule_large, parent, false)
            // A null parent adds nothing even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return DetailScheduleLargeBinding(
                root,
                ImageContainer(root.findViewById(R.id.schedule_image), root.findViewById(R.id.schedule_progress_bar)),
                root.findViewById(R.id.schedule_headline),
                root.findViewById(R.id.schedule_overline),
                root.findViewById(R.id.schedule_underline),
                root.findViewById(R.id.scheduled_start),
                root.findViewById(R.id.expandable_text_view),
                root.findViewById(R.id.fallback_image),
                root.findViewById(R.id.fallback_text),
                root.findViewById(R.id.schedule_live_badge),
                root.findViewById(R.id.schedule_lock_icon)
            )
        }
    }
}
