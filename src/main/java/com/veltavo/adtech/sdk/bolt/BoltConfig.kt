package com.veltavo.adtech.sdk.bolt

import com.veltavo.adtech.sdk.AdConfig

interface BoltConfig : AdConfig {

    /**
     * Defaults to null, so implementers only override it when needed.
     */
    val adInfo: BoltAdInfo?
        get() = null

    /**
     * Defaults to null and is passed through as the key of the PIR config.
     */
    val key: String?
        get() = null

    /**
     * BoltConfig selection of BoltAdInfo is optional.
     */
    class BoltAdInfo
}
