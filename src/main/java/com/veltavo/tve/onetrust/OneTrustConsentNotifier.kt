/*
 * Forwards seven consent SDK UI callbacks, each mapped to one OneTrustEvent, to a single listener
 * function. INIT_PREFERENCE_CENTER is not among them.
 */
package com.veltavo.tve.onetrust

import com.lansano.otpublishers.headless.Public.OTEventListener

/** Turns the consent SDK's UI callbacks into [OneTrustEvent]s for the one listener set. */
class OneTrustConsentNotifier : OTEventListener() {

    /**
     * Null until set, so callbacks that arrive before setConsentUpdateListener are dropped.
     */
    private var listener: ((OneTrustEvent) -> Unit)? = null

    fun setConsentUpdateListener(listener: (OneTrustEvent) -> Unit) {
        // Replaces any earlier listener; only the latest one is told.
        this.listener = listener
    }

    private fun notify(event: OneTrustEvent) {
        listener?.invoke(event)
    }

    override fun onShowPreferenceCenter() = notify(OneTrustEvent.SHOW_PREFERENCE_CENTER)

    override fun onHidePreferenceCenter() = notify(OneTrustEvent.HIDE_PREFERENCE_CENTER)

    override fun onPreferenceCenterAcceptAll() = notify(OneTrustEvent.PREFERENCE_CENTER_ACCEPT_ALL)

    override fun onPreferenceCenterRejectAll() = notify(OneTrustEvent.PREFERENCE_CENTER_REJECT_ALL)

    override fun onPreferenceCenterConfirmChoices() = notify(OneTrustEvent.PREFERENCE_CENTER_CONFIRM_CHOICES)

    override fun onBannerClickedAcceptAll() = notify(OneTrustEvent.BANNER_CLICKED_ACCEPT_ALL)

    override fun onBannerClickedRejectAll() = notify(OneTrustEvent.BANNER_CLICKED_REJECT_ALL)
}
