/*
 * A RecyclerView adapter whose holders show one season label each, taking the selected state,
 * visible text and spoken description from the given TabLabel.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import com.veltavo.dlfgo.R
import com.veltavo.tve.databinding.SeasonLabelBinding
import com.veltavo.tve.ui.components.models.TabLabel
import com.veltavo.tve.ui.components.views.tabbed.content.TabLabelAdapter

class SeasonSelectorAdapter : TabLabelAdapter<SeasonSelectorAdapter.LabelViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        // The binding is inflated against the parent for its layout params but not attached to it,
        // because RecyclerView attaches holder views itself.
        return LabelViewHolder(SeasonLabelBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    class LabelViewHolder(val binding: SeasonLabelBinding) : TabLabelAdapter.ViewHolder(binding.root) {

        override fun bind(label: TabLabel) {
            with(binding.seasonLabel) {
                isSelected = label.isSelected
                // The season is formatted into string resources for both the text and the content
                // description, so screen readers can read a wording different from what is shown.
                text = context.getString(R.string.season_selector_label, label.season)
                contentDescription = context.getString(R.string.content_description_season_selector, label.season)
            }
        }
    }
}
