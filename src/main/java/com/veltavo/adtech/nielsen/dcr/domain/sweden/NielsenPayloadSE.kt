/*
 * Holds one regional Nielsen payload as a kotlinx-serializable class implementing
 * RegionalNielsenPayload, with nested metadata that pairs content details with optional ad
 * details.
 */
package com.veltavo.adtech.nielsen.dcr.domain.sweden

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.nielsen.dcr.domain.PositionSerializer
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.NielsenEvent
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.NielsenPayloadType
import com.veltavo.adtech.nielsen.dcr.domain.UtcTimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Position and utc pass through custom serializers instead of default encoding, and event
 * overrides the interface property.
 */
@Serializable
internal class NielsenPayloadSE(
    val devInfo: NielsenDeviceInfoSE,
    override val event: NielsenEvent,
    @Serializable(with = PositionSerializer::class)
    val position: MediaPosition,
    val sessid: String,
    val type: NielsenPayloadType,
    @Serializable(with = UtcTimestampSerializer::class)
    val utc: Long,
    val metadata: Metadata
) : RegionalNielsenPayload {
    /**
     * Because ad is nullable, a payload can carry content metadata alone.
     */
    @Serializable
    internal class Metadata(
        val content: NielsenContentMetadataSE,
        val ad: NielsenAdMetadataSE?
    )
}
