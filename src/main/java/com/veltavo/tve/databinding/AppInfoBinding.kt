/*
 * A hand-written binding: inflate creates app_info with no parent, and bind looks up the four text
 * views by id.
 */
package com.veltavo.tve.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of app_info. */
class AppInfoBinding private constructor(
    val root: View,
    val deviceModelText: TextView,
    val deviceIdText: TextView,
    val appVersionText: TextView,
    val buildNumberText: TextView
) {
    companion object {
        /**
         * With a null parent, the layout parameters declared on the root are not applied.
         */
        fun inflate(inflater: LayoutInflater): AppInfoBinding = bind(inflater.inflate(R.layout.app_info, null, false))

        /**
         * The fields are non-null, so bind fails when any of the ids is missing from the view.
         */
        fun bind(root: View) = AppInfoBinding(
            root,
            root.findViewById(R.id.device_model_text),
            root.findViewById(R.id.device_id_text),
            root.findViewById(R.id.app_version_text),
            root.findViewById(R.id.build_number_text)
        )
    }
}
