package com.veltavo.adtech.pir.bolt

import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.sdk.bolt.BoltConfig

/**
 * The app's settings for the ad parameters of a Bolt playback request.
 *
 * @property platform the device type (its FreeWheel id prefix)
 * @property gdpr the app runs under GDPR: a session without market data counts as restricted
 * @property nielsenDarId the Nielsen DAR app id, sent to the ad server
 * @property key the app's PIR key
 */
data class PirConfig(
    val platform: Platform,
    val gdpr: Boolean,
    val nielsenDarId: String?,
    val key: String?,
    val adInfo: BoltConfig.BoltAdInfo?,
)
