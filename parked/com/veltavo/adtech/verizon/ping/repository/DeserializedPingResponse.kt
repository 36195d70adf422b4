package com.veltavo.adtech.verizon.ping.repository

import androidx.annotation.Keep
import com.veltavo.adtech.verizon.ping.repository.vendormodels.DeserializedAdBreak
import json.JsonName

/**
 * This data class represents the deserialized ping response.
 * This class does not perform data cleaning or normalization.
 */
@Keep
data class DeserializedPingResponse(
        @JsonName("next_time") val nextTime: Double,
        @JsonName("ads") val ads: Ads?,
        @JsonName("currentBreakEnd") val currentBreakEnd: Double?,
        @JsonName("error") val error: String?
) {
    /**
     * Keep stops shrinking from renaming or removing this nested class, which the JsonName mapping
     * relies on at runtime.
     */
    @Keep
    data class Ads(@JsonName("breaks") val breaks: List<DeserializedAdBreak>)
}
