/*
 * Builds Denmark Nielsen payloads for one loaded track and session. Device info is assembled once
 * at construction and shared by every payload, as are the session id and loaded metadata.
 * startSection captures the section, its start timestamp and, for ad sections, ad metadata, then
 * returns a factory that builds a fresh payload on each call with a position, event and program
 * metadata. Content metadata is rebuilt for each payload, so program metadata passed at call time
 * takes effect at once.
 */
package com.veltavo.adtech.nielsen.dcr.module.denmark

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.nielsen.dcr.NielsenConfig
import com.veltavo.adtech.nielsen.dcr.domain.ChannelMap
import com.veltavo.adtech.nielsen.dcr.domain.NielsenAdMetadataDefault
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.NielsenEvent
import com.veltavo.adtech.nielsen.dcr.domain.denmark.NielsenDeviceInfoDK
import com.veltavo.adtech.nielsen.dcr.domain.denmark.NielsenPayloadDK
import com.veltavo.adtech.nielsen.dcr.module.NielsenFirstPartyId
import com.veltavo.adtech.nielsen.dcr.module.NielsenPayloadFactory
import com.veltavo.adtech.nielsen.dcr.module.NielsenSection
import com.veltavo.adtech.nielsen.dcr.module.NielsenSectionFactory
import com.veltavo.adtech.nielsen.dcr.module.nielsenAssetId
import com.veltavo.adtech.nielsen.dcr.module.nielsenUserIdIfConsented
import com.veltavo.adtech.nielsen.dcr.module.toNielsenAdType
import com.veltavo.adtech.nielsen.dcr.module.toNielsenPayloadType
import java.util.Date

internal class DenmarkPayloadFactory(
    private val config: NielsenConfig,
    session: SessionMetadata,
    private val loadedMetadata: LoadedMetadata,
    firstPartyId: NielsenFirstPartyId,
    private val sessid: String
) : NielsenSectionFactory {

    /**
     * Built once per factory from session consent, client configuration and the first-party id, so
     * later changes to these do not reach payloads built afterwards.
     */
    private val deviceInfo = NielsenDeviceInfoDK(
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
    ): NielsenPayloadDK {
        // The configured maxQueueSize is what the mapper receives as its character limit for VOD
        // titles.
        val characterLimit = config.maxQueueSize
        // When no channel map is configured, the empty map is used, so brand and station lookups
        // always have a map to query.
        val channelMap = config.channelMap ?: ChannelMap.empty()
        val contentMetadata = DenmarkContentMetadataMapper.buildContentMetadata(
            loadedMetadata,
            startTimestampMs,
            characterLimit,
            channelMap,
            programMetadata
        )
        // Date().time stamps each payload with the wall-clock milliseconds at build time, not at
        // section start.
        return NielsenPayloadDK(
            deviceInfo,
            event,
            position,
            sessid,
            section.toNielsenPayloadType(),
            Date().time,
            NielsenPayloadDK.Metadata(contentMetadata, namd),
        )
    }

    override fun startSection(
        section: NielsenSection,
        startTimestampMs: Long
    ): NielsenPayloadFactory {

        // Ad metadata is computed once per section and reused by every payload from the returned
        // factory; non-ad sections carry null.
        val namd = if (section is NielsenSection.Ad) {
            buildAdMetadata(section.adState)
        } else null

        // startTimestampMs and section are captured, so all payloads from this factory share the
        // same start offset and payload type.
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

    /**
     * Pairs the ad break type, mapped to a Nielsen ad type, with the ad's Nielsen asset id.
     */
    fun buildAdMetadata(adState: AdState): NielsenAdMetadataDefault {
        val type = adState.adBreak.type.toNielsenAdType()
        val assetId = adState.ad.nielsenAssetId()

        return NielsenAdMetadataDefault(
            assetid = assetId,
            type = type
        )
    }
}
