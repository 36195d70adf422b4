/*
 * Defines a serializable data shape for one Nielsen event record that implements
 * RegionalNielsenPayload, grouping device info, event, playback position, session id, payload
 * type, timestamp and content/ad metadata.
 */
package com.veltavo.adtech.nielsen.dcr.domain.denmark

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.nielsen.dcr.domain.NielsenAdMetadataDefault
import com.veltavo.adtech.nielsen.dcr.domain.PositionSerializer
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.domain.UtcTimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Position and utc are encoded through custom serializers rather than kotlinx defaults.
 */
@Serializable
internal data class NielsenPayloadDK(
    val devInfo: NielsenDeviceInfoDK,
    override val event: RegionalNielsenPayload.NielsenEvent,
    @Serializable(with = PositionSerializer::class)
    val position: MediaPosition,
    val sessid: String,
    val type: RegionalNielsenPayload.NielsenPayloadType,
    @Serializable(with = UtcTimestampSerializer::class)
    val utc: Long,
    val metadata: Metadata
) : RegionalNielsenPayload {
    /**
     * The ad field is nullable, so a record can carry content metadata with no ad.
     */
    @Serializable
    data class Metadata(
        val content: NielsenContentMetadataDK,
        val ad: NielsenAdMetadataDefault?
    )
}
