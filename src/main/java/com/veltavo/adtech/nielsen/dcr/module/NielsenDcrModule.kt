package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.modules.ConsentCapabilityFilter

/**
 * A Nielsen DCR module that performs control capability checking for [AdCapability.NIELSEN_DCR]
 */
internal class NielsenDcrModule(
    consentManagementEnabled: Boolean
) : ConsentCapabilityFilter(
    AdCapability.NIELSEN_DCR,
    consentManagementEnabled,
    { it.nielsenConsent }
)
