/*
 * Serializable tree of optional feature sections. Every property defaults to null, so a config
 * missing a section still decodes, and callers null-check each step, as applyPaginationConfig
 * does. Toggled features use Feature with a typed payload or a raw JsonObject, while the ad-tech
 * sections use their own classes.
 */
package com.veltavo.tve.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** The app config's "features": each feature is turned on or off and may carry a payload. */
@Serializable
data class FeaturesConfig(
    val pageItemsPagination: Feature<PaginationPayload>? = null,
    val asyncCollections: Feature<AsyncCollectionsPayload>? = null,
    val nielsen: Nielsen? = null,
    val comScore: ComScore? = null,
    val kantar: Kantar? = null,
    val freewheel: Freewheel? = null,
    val openMeasurement: OpenMeasurement? = null,
    val suspendServerBeaconing: SuspendServerBeaconing? = null,
    val googlePal: Feature<JsonObject>? = null,
    val brightline: Feature<JsonObject>? = null,
    val oneTrust: Feature<OneTrustPayload>? = null,
    val prismJS: Feature<JsonObject>? = null,
    val playbackErrorRetry: PlaybackErrorRetry? = null,
) {
    /**
     * enabled defaults to false and payload to null, so an empty object decodes as a disabled
     * feature with no payload.
     */
    @Serializable
    data class Feature<P>(val enabled: Boolean = false, val payload: P? = null)

    /** How many items a page of a collection holds, and how near the end the next page is asked for. */
    @Serializable
    data class PaginationPayload(val itemsSize: Int, val paginationOffsetFromBottom: Int)

    /** Collections a page loads after it is shown, rather than with it. */
    @Serializable
    data class AsyncCollectionsPayload(val collectionIds: List<String> = emptyList())
}
