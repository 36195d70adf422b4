package com.veltavo.adtech.sdk.bolt

import com.veltavo.adtech.pir.bolt.PirConfig

/**
 * Convert a [BoltConfig] instance to a PIR [PirConfig]
 *
 * @param gdpr Indicates whether the GDPR flag should be set in the ad parameters.
 * @param nielsenDarId Optional configuration for the Nielsen SDK
 */
fun BoltConfig.toPirConfig(
    gdpr: Boolean = false,
    nielsenDarId: String? = null
): PirConfig = PirConfig(
    platform = adMetadata,
    gdpr,
    nielsenDarId,
    key,
    // The ad info is read but not forwarded to the PIR config.
    adInfo = adInfo.let { null }
)
