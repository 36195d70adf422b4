/*
 * The nested @Serializable classes give the JSON body its nesting, and the property names are its
 * keys. Nullable properties may be left out of a request, while the non-null ones must always be
 * set.
 */
package com.veltavo.adtech.pir.sonic.models

import kotlinx.serialization.Serializable

/**
 * The body of a Sonic playback request: the player, the advertiser (ids, consent, targeting),
 * the device and the stream provider settings. Flags are sent as 0 or 1.
 */
@Serializable
data class SonicPlaybackRequestParameters(
    val playerVersion: String,
    val site: String,
    val gdpr: Int,
    val playerType: String,
    val playbackId: String,
    val appBundle: String,
    val sessionId: String,
    val advertiser: Advertiser,
    val device: Device,
    val video: Video?,
    val streamProvider: StreamProvider,
    val config: Config,
) {
    /**
     * limitAdTracking is sent as one of the 0/1 flags, while avodMaave stays a nullable Boolean.
     */
    @Serializable
    data class Advertiser(
        val adId: String?,
        val freewheelId: String?,
        val newDarId: Int,
        val limitAdTracking: Int,
        val darId: String?,
        val interactiveAdTypes: String?,
        val dmaIdMaave: String?,
        val avodMaave: Boolean?,
        val channelId: String?,
        val channelIdValue: String?,
        val permutiveSegments: String?,
        val palNonce: String?,
        val eidValue: String?,
    )

    @Serializable
    data class Device(
        val language: String,
        val make: String,
        val model: String,
        val os: String,
        val osVersion: String,
        val type: String,
        val player: Player,
    ) {
        @Serializable
        data class Player(val name: String, val version: String)
    }

    @Serializable
    data class Video(val id: String)

    /**
     * liveStream and streamPingcodeBeaconEnabled are 0/1 flags, and hlsVersion may be null.
     */
    @Serializable
    data class StreamProvider(
        val liveStream: Int,
        val hlsVersion: Int?,
        val streamPingcodeBeaconEnabled: Int,
        val adSparxSchemaUrl: String,
    )

    @Serializable
    data class Config(
        val adTag: String?,
        val adDebug: AdDebug?,
    ) {
        /**
         * beconAlways is the JSON key exactly as written, so renaming the property changes the key
         * that is sent.
         */
        @Serializable
        data class AdDebug(
            val tag: String,
            val debug: Boolean?,
            val debugLevel: Int?,
            val beconAlways: Boolean?,
            val test: Boolean?,
            val adTech: String?,
        )
    }
}
