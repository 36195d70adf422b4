/*
 * Describes one companion ad for kotlinx.serialization decoding. Every field is nullable and
 * defaults to null, so a missing JSON key decodes as null.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models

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
    val staticResources: List<SsaiMediaFile>? = null,
    val id: String? = null,
    val index: String? = null,
    val adParameters: String? = null,
    val apiFramework: String? = null,
    @SerialName("clickthrough") val clickThrough: String? = null,
    val events: Events? = null
) {
    /**
     * Click tracking lists are null both when the events object is missing and when the
     * "clicktrackings" key is absent.
     */
    @Serializable
    data class Events(
        @SerialName("clicktrackings") val clickTrackings: List<String>? = null
    )
}
