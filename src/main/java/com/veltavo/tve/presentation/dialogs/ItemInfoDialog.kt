/*
 * Builds an alert dialog from fields that newInstance sets directly on the fragment. These fields
 * are not in its arguments, so a recreated dialog starts with no model, no Watch now button and an
 * empty action key. The Watch now result goes to the parent fragment manager under the calling
 * action.
 */
package com.veltavo.tve.presentation.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.veltavo.dlfgo.R
import com.veltavo.tve.ui.components.models.ContentModel

/**
 * An item's details: title, show and description; "Watch now" hands a result keyed by the calling
 * action to the fragment manager and closes.
 */
class ItemInfoDialog : DialogFragment() {

    private var model: ContentModel? = null
    private var showWatchNowButton = false
    private var callingAction = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val item = model
        // Recreated without its item (after a process restart): nothing to show.
        if (item == null) dismissAllowingStateLoss()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(item?.title)
            .setMessage(listOfNotNull(item?.showTitle, item?.description).joinToString("\n"))
            .setNegativeButton(R.string.close, null)
        if (showWatchNowButton) {
            // Clicking an alert button also dismisses the dialog, so only the result needs
            // sending; the bundled item id is null when there is no item or no collection item.
            builder.setPositiveButton(R.string.watch_now) { _, _ ->
                parentFragmentManager.setFragmentResult(callingAction, bundleOf(KEY_ITEM_ID to item?.collectionItem?.id))
            }
        }
        return builder.create()
    }

    companion object {
        const val dialogTag = "ItemInfoDialog"
        const val KEY_ITEM_ID = "item_id"

        fun newInstance(context: Context, model: ContentModel, showWatchNowButton: Boolean, callingAction: String) =
            ItemInfoDialog().also {
                it.model = model
                it.showWatchNowButton = showWatchNowButton
                it.callingAction = callingAction
            }
    }
}
