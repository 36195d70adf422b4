/*
 * Models a feature configuration snapshot decoded with kotlinx.serialization, keeping nested
 * sections as raw JSON.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Fields default to null, so absent keys decode without error.
 */
@Serializable
data class FeatureConfigSnapshot(
    @SerialName("drm_license")
    val drmLicense: JsonObject? = null,
    val engine: JsonObject? = null,
    @SerialName("pir")
    val pirConfigMap: Map<String, JsonElement>? = null,
    val version: String? = null,
)
