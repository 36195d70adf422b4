package com.veltavo.tve.data.model.events

/** The advertising id and limit-ad-tracking setting a Fire OS device reports. */
data class AmazonAdClientInfo(
    val advertisingId: String?,
    val isLimitAdTrackingEnabled: Boolean,
)
