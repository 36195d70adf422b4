/*
 * Inflates error_view and binds its title, message and two buttons by id.
 */
package com.veltavo.tve.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of error_view. */
class ErrorViewBinding private constructor(
    val root: View,
    val errorTitle: TextView,
    val errorMessage: TextView,
    val button: Button,
    val backButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ErrorViewBinding {
            // The parent is passed only for layout parameters. The root is added by hand
            // afterwards, so the returned root is always the inflated view.
            val root = inflater.inflate(R.layout.error_view, parent, false)
            // A null parent with attachToParent true adds the view nowhere.
            if (attachToParent) parent?.addView(root)
            return ErrorViewBinding(
                root,
                root.findViewById(R.id.error_title),
                root.findViewById(R.id.error_message),
                root.findViewById(R.id.button),
                root.findViewById(R.id.back_button)
            )
        }
    }
}
