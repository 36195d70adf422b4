/*
 * Kotlinx-serializable models for the ad-tech sections of the features config. Almost every field
 * has a default, so absent keys decode to null, empty strings or false instead of failing.
 * Nullable booleans such as live and vod keep an absent value apart from an explicit false.
 */
package com.veltavo.tve.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The config's Nielsen section: the DCR app id and where pings go. */
@Serializable
data class Nielsen(
    val dcr: String? = null,
    val productionEndpoint: String = "",
    val emmPingEndpoint: String = "",
)

/** The config's comScore publisher set-up. */
@Serializable
data class ComScore(
    val appVersion: String = "",
    val clientNumber: Int? = null,
    val enableValidationMode: Boolean = false,
    val projectId: String? = null,
    val publisherId: String = "",
    val publisherName: String = "",
    val site: String? = null,
    val subSite: String? = null,
    val vSite: String? = null,
    val stationCodeMap: Map<String, String>? = null,
)

/** The config's Kantar section: the measured site, if one is set. */
@Serializable
data class Kantar(val site: Site? = null)

/**
 * Site has no defaults, so a kantar site object that lacks any of its four fields fails to decode
 * the whole config.
 */
@Serializable
data class Site(
    val siteName: String,
    val streamTypeVod: String,
    val streamTypeLive: String,
    val market: String,
)

/**
 * Carries only nielsenDarId, which is null when absent.
 */
@Serializable
data class Freewheel(val nielsenDarId: String? = null)

/** The config's Open Measurement section: its presence turns the module on. */
@Serializable
class OpenMeasurement

/** Whether the server's ad beacons are suspended (the app beacons instead), per stream kind. */
@Serializable
data class SuspendServerBeaconing(val live: Boolean? = null, val vod: Boolean? = null)

/** Where the consent SDK finds the app's consent set-up. */
@Serializable
data class OneTrustPayload(
    @SerialName("storageLocation") val storageLocation: String? = null,
    @SerialName("domainId") val domainId: String? = null,
)
