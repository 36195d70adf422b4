package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.modules.ConsentCapabilityFilter

/**
 * Consent module wrapping the capabilities used by the [KantarModule].
 */
internal class KantarConsentModule(consentManagementEnabled: Boolean) : ConsentCapabilityFilter(
    AdCapability.KANTAR,
    consentManagementEnabled,
    { it.hasKantarConsent() }
)
