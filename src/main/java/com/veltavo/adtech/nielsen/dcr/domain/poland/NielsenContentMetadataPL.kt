/*
 * Holds the content metadata for a Polish-market Nielsen record, which kotlinx.serialization
 * encodes and decodes using each property name as its field key.
 */
package com.veltavo.adtech.nielsen.dcr.domain.poland

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.nielsen.dcr.domain.LengthSerializer
import com.veltavo.adtech.nielsen.dcr.domain.LongValueSerializer
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.Metadata.Content.AdLoadType
import com.veltavo.adtech.nielsen.dcr.domain.YesNoAbbreviation
import kotlinx.serialization.Serializable

/**
 * Every property is required, since none has a default. The length and pbstarttm fields use their
 * named serializers instead of the default ones for Duration and Long.
 */
@Serializable
data class NielsenContentMetadataPL(
    val type: String,
    val assetid: String,
    val program: String,
    val title: String,
    @Serializable(with = LengthSerializer::class)
    val length: Duration,
    val airdate: String,
    val isfullepisode: YesNoAbbreviation,
    val adloadtype: AdLoadType,
    val subbrand: String,
    val stationId: String,
    val islivestn: YesNoAbbreviation,
    @Serializable(with = LongValueSerializer::class)
    val pbstarttm: Long
)
