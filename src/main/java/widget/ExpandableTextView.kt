/*
 * A vertical layout holding a description and a More/Less toggle. The text starts clamped to two
 * lines. The toggle keeps its inflated state until enableExpandOption shows it and wires the
 * click. From then on, the expanded flag drives both maxLines and the toggle text together.
 */
package widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.widget.TextViewCompat
import com.veltavo.dlfgo.R
import databinding.ExpandableTextBinding

/** A description shown in [COLLAPSED_LINES] lines; once enabled, "More"/"Less" opens and closes it. */
class ExpandableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val textBinding = ExpandableTextBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Kept across text changes, so a view that was expanded stays expanded after
     * setExpandableText.
     */
    private var expanded = false

    init {
        orientation = VERTICAL
        // Applied before any text is set, so the description is clamped even if the expand option
        // is never enabled.
        textBinding.descriptionText.maxLines = COLLAPSED_LINES
    }

    fun setExpandableText(text: String) {
        textBinding.descriptionText.text = text
    }

    fun enableExpandOption() = with(textBinding) {
        expandOptionText.visibility = VISIBLE
        // Reapplies the current state, so enabling the option after an earlier expand keeps the
        // view open instead of resetting it.
        showExpanded(expanded)
        // Calling this again only replaces the listener; the state is kept in the expanded flag.
        expandOptionText.setOnClickListener { showExpanded(!expanded) }
    }

    private fun showExpanded(open: Boolean) = with(textBinding) {
        expanded = open
        // Int.MAX_VALUE lifts the line limit entirely while the view is open.
        descriptionText.maxLines = if (open) Int.MAX_VALUE else COLLAPSED_LINES
        expandOptionText.setText(if (open) R.string.expand_less else R.string.expand_more)
    }

    fun setDescriptionTextStyle(style: Int) = TextViewCompat.setTextAppearance(textBinding.descriptionText, style)

    fun setExpandOptionTextStyle(style: Int) = TextViewCompat.setTextAppearance(textBinding.expandOptionText, style)

    companion object {
        const val COLLAPSED_LINES = 2
    }
}
