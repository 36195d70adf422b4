package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.core.models.ConsentSettings

/**
 * Kantar audience measurement runs with the user's consent to performance measurement.
 */
internal fun ConsentSettings.hasKantarConsent(): Boolean = performance
