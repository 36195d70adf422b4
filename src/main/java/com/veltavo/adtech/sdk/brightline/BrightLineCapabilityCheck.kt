/*
 * Reports BrightLine as allowed unless the disabled set contains BRIGHTLINE; an empty set allows
 * it.
 */
package com.veltavo.adtech.sdk.brightline

import com.veltavo.adtech.core.models.AdCapability

class BrightLineCapabilityCheck {
    fun isBrightLineAllowed(capabilitiesToDisable: Set<AdCapability>): Boolean =
        !capabilitiesToDisable.contains(AdCapability.BRIGHTLINE)
}
