/*
 * Defines the serializable ad parameters attached to a playback request, grouping debug, device,
 * server and SSAI provider values into nested records that kotlinx.serialization encodes as one
 * object.
 */
package com.veltavo.adtech.pir.bolt.models

import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import kotlinx.serialization.Serializable

/**
 * Only device, server and ssaiProvider are non-null; the other four parameters accept null.
 */
@Serializable
internal data class BoltPlaybackRequestAdParameters(
    val adBlockerDetection: Boolean?,
    val cohorts: String?,
    val debug: Debug?,
    val device: Device,
    val googlePALNonce: GooglePalNonce?,
    val server: Server,
    val ssaiProvider: SsaiProvider,
) {
    @Serializable
    internal data class Debug(
        val cana: String?,
        val teliaAdLimit: Int?,
    )

    @Serializable
    internal data class Device(
        val adAttributes: String?,
        val adId: String?,
    )

    /**
     * isLimitedAdTracking is the only non-null field here, and it is typed as an Int rather than a
     * Boolean.
     */
    @Serializable
    internal data class Server(
        val deviceId: String?,
        val iabUSPrivacy: String?,
        val iabTCFString: String?,
        val isLimitedAdTracking: Int,
        val adJourneyId: String?,
        val adCampaignId: String?,
        val nielsenAppId: String?,
        val prismUkid: String?,
    )

    /**
     * The version string is required.
     */
    @Serializable
    internal data class SsaiProvider(
        val version: String,
    )
}
