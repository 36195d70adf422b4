package com.veltavo.adtech.verizon.ping.repository

import androidx.annotation.Keep
import com.veltavo.adtech.verizon.ping.repository.vendormodels.DeserializedAdBreak
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This data class represents the deserialized ping response.
 * This class does not perform data cleaning or normalization.
 */
@Keep
@Serializable
data class DeserializedPingResponse(
        @SerialName("next_time") val nextTime: Double,
        @SerialName("ads") val ads: Ads? = null,
        @SerialName("currentBreakEnd") val currentBreakEnd: Double? = null,
        @SerialName("error") val error: String? = null
) {
    /**
     * Keep stops shrinking from renaming or removing this nested class, which the SerialName mapping
     * relies on at runtime.
     */
    @Keep
    @Serializable
    data class Ads(@SerialName("breaks") val breaks: List<DeserializedAdBreak>)
}
