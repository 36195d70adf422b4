/*
 * Exposes the nonce generator and the measurement service that each PAL component provides.
 */
package com.veltavo.adtech.googlepal

import com.veltavo.adtech.googlepal.measurement.services.MeasurementService
import com.veltavo.adtech.googlepal.nonce.services.NonceGenerator

interface PalComponent {
    fun getNonceService(): NonceGenerator
    val measurementService: MeasurementService
}
