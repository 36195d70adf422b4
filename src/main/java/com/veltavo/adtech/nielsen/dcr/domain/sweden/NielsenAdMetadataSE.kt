package com.veltavo.adtech.nielsen.dcr.domain.sweden

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.nielsen.dcr.domain.LengthSerializer
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.Metadata.Ad.AdType
import com.veltavo.adtech.nielsen.dcr.domain.YesNo
import kotlinx.serialization.Serializable

/**
 * Swedish ad metadata; property names are the serialized keys.
 */
@Serializable
internal data class NielsenAdMetadataSE(
    val type: AdType,
    val assetid: String,
    @Serializable(LengthSerializer::class)
    val duration: Duration,
    val skippable: YesNo,
    val hasadcreativeid: YesNo,
    val adsystem: String,
    val adidx: AdIdx,
) {
    /** The ad's place in its break: index [current] of [total] ads. */
    @Serializable
    data class AdIdx(val current: Int, val total: Int)
}
