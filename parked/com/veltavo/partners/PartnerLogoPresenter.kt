/*
 * Shows a partner logo inside a host layout. attachTo finds the logo image and its overlay, hides
 * both and loads; setting subtitle also triggers a load. A load runs only once both subtitle and
 * the image view exist, so either call order works, and the loader's callback toggles both views
 * together.
 */
package com.veltavo.partners

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.veltavo.utils.PartnerLogoLoader
import com.veltavo.videoplayer.R

class PartnerLogoPresenter : PartnerAttacher {
        private var logoView: ImageView? = null
    private var overlayView: View? = null
    var subtitle: String? = null
        set(value) {
            field = value
            loadLogo()
        }

    private fun loadLogo() {
        val subtitle = subtitle ?: return
        val logoView = logoView ?: return

        PartnerLogoLoader.load(logoView, subtitle) { isVisible ->
            setOverlayVisible(isVisible)
        }
    }

    private fun setOverlayVisible(isVisible: Boolean) {
        overlayView?.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
        logoView?.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    override fun attachTo(parent: ViewGroup?) {
        logoView = parent?.findViewById(R.id._gm_partner_logo_image)
        overlayView = parent?.findViewById(R.id._gm_partner_logo_overlay)

        // Both views stay hidden until the loader's callback says otherwise.
        setOverlayVisible(false)
        loadLogo()
    }

}
