/*
 * Holds one companion ad's description for kotlinx.serialization; every property is nullable and
 * defaults to null, so keys missing from the input decode as null.
 */
package com.ralranex.gmss.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdSparxAdCompanion(
    val assetWidth: Double? = null,
    val assetHeight: Double? = null,
    val altText: String? = null,
    val adSlotId: String? = null,
    val renderingMode: String? = null,
    val width: Double? = null,
    val height: Double? = null,
    val expandedWidth: Double? = null,
    val expandedHeight: Double? = null,
    val htmlResources: List<String>? = null,
    @SerialName("iFrameResources") val iframeResources: List<String>? = null,
    val staticResources: List<AdSparxStaticResource>? = null,
    val id: String? = null,
    val index: String? = null,
    val adParameters: String? = null,
    val apiFramework: String? = null,
    @SerialName("clickthrough") val clickThrough: String? = null,
    val events: Events? = null
) {
    /**
     * Nested click-tracking strings, read from the key "clicktrackings"; if the key is missing,
     * the list is null, not empty.
     */
    @Serializable
    data class Events(
        @SerialName("clicktrackings") val clickTrackings: List<String>? = null
    )
}
