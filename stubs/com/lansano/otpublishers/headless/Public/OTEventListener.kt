// Stand-in for the consent SDK's UI event listener (the vendor's SDK is not served by any
// registry): the SDK calls these as the user acts in its preference centre and banner.
package com.lansano.otpublishers.headless.Public

abstract class OTEventListener {
    open fun onShowPreferenceCenter() {}
    open fun onHidePreferenceCenter() {}
    open fun onPreferenceCenterAcceptAll() {}
    open fun onPreferenceCenterRejectAll() {}
    open fun onPreferenceCenterConfirmChoices() {}
    open fun onBannerClickedAcceptAll() {}
    open fun onBannerClickedRejectAll() {}
}
