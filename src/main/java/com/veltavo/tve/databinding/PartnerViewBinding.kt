/*
 * Inflates partner_view and binds its logo container, logo image, logo text and divider; the
 * layout's views must match these types.
 */
package com.veltavo.tve.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of partner_view. */
class PartnerViewBinding private constructor(
    val root: View,
    val partnerLogoRoot: ViewGroup,
    val partnerLogo: ImageView,
    val partnerLogoText: TextView,
    val controlsDivider: View
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PartnerViewBinding {
            // Inflating with attach set to false returns the inflated view itself rather than the
            // parent, and the parent still supplies layout parameters; attaching is a separate
            // step below.
            val root = inflater.inflate(R.layout.partner_view, parent, false)
            if (attachToParent) parent?.addView(root)
            return PartnerViewBinding(
                root,
                root.findViewById(R.id.partner_logo_root),
                root.findViewById(R.id.partner_logo),
                root.findViewById(R.id.partner_logo_text),
                root.findViewById(R.id.controls_divider)
            )
        }
    }
}
