/*
 * Inflates modal_page_header the same way as the other bindings and exposes only its close button.
 */
package com.veltavo.tve.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veltavo.dlfgo.R

/** The views of modal_page_header. */
class ModalPageHeaderBinding private constructor(val root: View, val closeButton: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ModalPageHeaderBinding {
            val root = inflater.inflate(R.layout.modal_page_header, parent, false)
            // The view is added only when asked and when a parent exists.
            if (attachToParent) parent?.addView(root)
            // close_button is typed as View, so any view class works there.
            return ModalPageHeaderBinding(root, root.findViewById(R.id.close_button))
        }
    }
}
