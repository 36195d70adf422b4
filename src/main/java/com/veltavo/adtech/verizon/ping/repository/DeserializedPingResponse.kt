package com.veltavo.adtech.verizon.ping.repository

import androidx.annotation.Keep
import com.veltavo.adtech.verizon.ping.repository.vendormodels.DeserializedAdBreak
import kotlinx.serialization.SerialName as JsonName
import kotlinx.serialization.Serializable

/**
 * This data class represents the deserialized ping response.
 * This class does not perform data cleaning or normalization.
 */
@Keep
@Serializable
data class DeserializedPingResponse(
        @JsonName("next_time") val nextTime: Double,
        @JsonName("ads") val ads: Ads? = null,
        @JsonName("currentBreakEnd") val currentBreakEnd: Double? = null,
        @JsonName("error") val error: String? = null
) {
    /**
     * Keep stops shrinking from renaming or removing this nested class, which the JsonName mapping
     * relies on at runtime.
     */
    @Keep
    @Serializable
    data class Ads(@JsonName("breaks") val breaks: List<DeserializedAdBreak>)
}
