package com.veltavo.tve.data.model

import kotlinx.serialization.Serializable

/** The app config's "features": each feature is turned on or off and may carry a payload. */
@Serializable
data class FeaturesConfig(
    val pageItemsPagination: Feature<PaginationPayload>? = null,
    val asyncCollections: Feature<AsyncCollectionsPayload>? = null
) {
    @Serializable
    data class Feature<P>(val enabled: Boolean = false, val payload: P? = null)

    /** How many items a page of a collection holds, and how near the end the next page is asked for. */
    @Serializable
    data class PaginationPayload(val itemsSize: Int, val paginationOffsetFromBottom: Int)

    /** Collections a page loads after it is shown, rather than with it. */
    @Serializable
    data class AsyncCollectionsPayload(val collectionIds: List<String> = emptyList())
}
