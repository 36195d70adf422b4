/*
 * Holds a kotlinx-serializable regional Nielsen payload, with content and optional ad metadata
 * grouped in a nested Metadata object.
 */
package com.veltavo.adtech.nielsen.dcr.domain.poland

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.nielsen.dcr.domain.NielsenAdMetadataDefault
import com.veltavo.adtech.nielsen.dcr.domain.PositionSerializer
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.domain.UtcTimestampSerializer

import kotlinx.serialization.Serializable

/**
 * Only event overrides RegionalNielsenPayload; position and utc are encoded by the named custom
 * serializers, not default encoding.
 */
@Serializable
data class NielsenPayloadPL(
    val devInfo: NielsenDeviceInfoPL,
    override val event: RegionalNielsenPayload.NielsenEvent,
    @Serializable(PositionSerializer::class)
    val position: MediaPosition,
    val sessid: String,
    val type: RegionalNielsenPayload.NielsenPayloadType,
    @Serializable(UtcTimestampSerializer::class)
    val utc: Long,
    val metadata: Metadata,
) : RegionalNielsenPayload {
    /**
     * Ad is nullable, so content metadata can travel without ad metadata.
     */
    @Serializable
    data class Metadata(
        val content: NielsenContentMetadataPL,
        val ad: NielsenAdMetadataDefault?,
    )
}
