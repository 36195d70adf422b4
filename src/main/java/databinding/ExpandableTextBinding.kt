/*
 * Inflates expandable_text straight into the parent and finds the description and expand option
 * views from the parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of expandable_text, merged into its parent. */
class ExpandableTextBinding private constructor(val descriptionText: TextView, val expandOptionText: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): ExpandableTextBinding {
            // With attach true, the returned view is the parent, so it is dropped. The lookups
            // search the whole parent, and the first match wins if the ids repeat.
            inflater.inflate(R.layout.expandable_text, parent, true)
            return ExpandableTextBinding(parent.findViewById(R.id.description_text), parent.findViewById(R.id.expand_option_text))
        }
    }
}
