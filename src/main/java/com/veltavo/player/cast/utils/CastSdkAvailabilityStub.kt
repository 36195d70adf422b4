package com.veltavo.player.cast.utils

/**
 * Bound when the Cast SDK is absent.
 */
object CastSdkAvailabilityStub : CastSdkAvailability
