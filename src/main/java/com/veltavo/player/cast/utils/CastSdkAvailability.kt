package com.veltavo.player.cast.utils

/**
 * Bound in the cast container to tell which cast graph is installed: the stub one
 * ([CastSdkAvailabilityStub]) or one backed by the Cast SDK.
 */
interface CastSdkAvailability
