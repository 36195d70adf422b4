package com.veltavo.adtech.sdk

import com.veltavo.adtech.common.models.Platform

/**
 * Base configuration for advertising integration
 */
interface AdConfig {
    /**
     * Also used as the network user agent, where blank means no user agent.
     */
    val adUnitId: String
    /**
     * Platform metadata forwarded as the platform of a PIR config.
     */
    val adMetadata: Platform
}
