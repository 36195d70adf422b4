package com.veltavo.player.cast.utils

/**
 * Bound when the cast graph backed by the Cast SDK is installed.
 */
object CastSdkAvailabilityImpl : CastSdkAvailability
