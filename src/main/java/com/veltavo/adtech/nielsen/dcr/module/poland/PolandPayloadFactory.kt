/*
 * Builds Poland Nielsen payloads for one loaded track and session. Device info is fixed at
 * construction and shared, together with the session id and loaded metadata, by every payload.
 * startSection prepares ad metadata for ad sections and returns a factory that captures the
 * section and start timestamp; each call to that factory builds a new payload from a position,
 * event and program metadata. Content metadata is rebuilt on every call, so program metadata
 * passed at call time takes effect at once.
 */
package com.veltavo.adtech.nielsen.dcr.module.poland

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.nielsen.dcr.NielsenConfig
import com.veltavo.adtech.nielsen.dcr.domain.ChannelMap
import com.veltavo.adtech.nielsen.dcr.domain.NielsenAdMetadataDefault
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.NielsenEvent
import com.veltavo.adtech.nielsen.dcr.domain.poland.NielsenDeviceInfoPL
import com.veltavo.adtech.nielsen.dcr.domain.poland.NielsenPayloadPL
import com.veltavo.adtech.nielsen.dcr.module.NielsenFirstPartyId
import com.veltavo.adtech.nielsen.dcr.module.NielsenPayloadFactory
import com.veltavo.adtech.nielsen.dcr.module.NielsenSection
import com.veltavo.adtech.nielsen.dcr.module.NielsenSectionFactory
import com.veltavo.adtech.nielsen.dcr.module.nielsenAssetId
import com.veltavo.adtech.nielsen.dcr.module.nielsenUserIdIfConsented
import com.veltavo.adtech.nielsen.dcr.module.toNielsenAdType
import com.veltavo.adtech.nielsen.dcr.module.toNielsenPayloadType
import java.util.Date

internal class PolandPayloadFactory(
    private val config: NielsenConfig,
    session: SessionMetadata,
    private val loadedMetadata: LoadedMetadata,
    firstPartyId: NielsenFirstPartyId,
    private val sessid: String
) : NielsenSectionFactory {

    /**
     * Assembled once from session consent, client configuration and the first-party id; every
     * payload from this instance carries this same object.
     */
    private val deviceInfo = NielsenDeviceInfoPL(
        devId = session.nielsenUserIdIfConsented(),
        apn = config.clientId,
        apv = config.appVersion,
        fpid = firstPartyId.id,
        fpcrtm = firstPartyId.created.toString()
    )

    private fun buildPayload(
        startTimestampMs: Long,
        section: NielsenSection,
        namd: NielsenAdMetadataDefault?,
        position: MediaPosition,
        event: NielsenEvent,
        programMetadata: ProgramMetadata
    ): NielsenPayloadPL {
        // The mapper receives the configured maxQueueSize as its character limit for VOD titles.
        val characterLimit = config.maxQueueSize
        // Falls back to the empty channel map when none is configured.
        val channelMap = config.channelMap ?: ChannelMap.empty()
        val contentMetadata = PolandContentMetadataMapper.buildContentMetadata(
            loadedMetadata,
            startTimestampMs,
            characterLimit,
            channelMap,
            programMetadata
        )
        // Each payload is stamped with the wall-clock milliseconds at the moment it is built, not
        // when the section started.
        return NielsenPayloadPL(
            deviceInfo,
            event,
            position,
            sessid,
            section.toNielsenPayloadType(),
            Date().time,
            NielsenPayloadPL.Metadata(contentMetadata, namd),
        )
    }

    /**
     * Combines the ad break type, mapped to a Nielsen ad type, with the ad's Nielsen asset id.
     */
    private fun buildAdMetadata(adState: AdState): NielsenAdMetadataDefault {
        val type = adState.adBreak.type.toNielsenAdType()
        val assetId = adState.ad.nielsenAssetId()

        return NielsenAdMetadataDefault(
            assetid = assetId,
            type = type
        )
    }

    override fun startSection(
        section: NielsenSection,
        startTimestampMs: Long
    ): NielsenPayloadFactory {

        // Computed once when the section starts and reused for all its payloads; null for sections
        // that are not ads.
        val namd = if (section is NielsenSection.Ad) {
            buildAdMetadata(section.adState)
        } else null

        // The returned factory captures section, start timestamp and ad metadata, so only
        // position, event and program metadata vary between payloads.
        return NielsenPayloadFactory { position, event, programMetadata ->
            buildPayload(
                startTimestampMs = startTimestampMs,
                section = section,
                namd = namd,
                position = position,
                event = event,
                programMetadata = programMetadata
            )
        }
    }
}
