/*
 * Holds Danish content metadata as a kotlinx.serialization data class. Length is a Duration and
 * pbstarttm a Long, and each is written through its own custom serializer. Both flags use
 * YesNoAbbreviation, and adloadtype uses AdLoadType.
 */
package com.veltavo.adtech.nielsen.dcr.domain.denmark

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.nielsen.dcr.domain.LengthSerializer
import com.veltavo.adtech.nielsen.dcr.domain.LongValueSerializer
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.Metadata.Content.AdLoadType
import com.veltavo.adtech.nielsen.dcr.domain.YesNoAbbreviation
import kotlinx.serialization.Serializable

@Serializable
data class NielsenContentMetadataDK(
    val type: String,
    val assetid: String,
    val program: String,
    val title: String,
    @Serializable(LengthSerializer::class)
    val length: Duration,
    val airdate: String,
    val isfullepisode: YesNoAbbreviation,
    val adloadtype: AdLoadType,
    val subbrand: String,
    val stationId: String,
    val islivestn: YesNoAbbreviation,
    @Serializable(LongValueSerializer::class)
    val pbstarttm: Long
)
