/*
 * Produces Swedish Nielsen payloads for one playback session. startSection fixes the ad metadata
 * for a section. The returned factory is then called once per event with a position, event and
 * program metadata, and rebuilds the content metadata and timestamp on each call. Device info and
 * the session id are shared by every payload from one factory instance.
 */
package com.veltavo.adtech.nielsen.dcr.module.sweden

import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.nielsen.dcr.NielsenConfig
import com.veltavo.adtech.common.extensions.md5
import com.veltavo.adtech.nielsen.dcr.domain.sweden.NielsenDeviceInfoSE
import com.veltavo.adtech.nielsen.dcr.domain.sweden.NielsenPayloadSE
import com.veltavo.adtech.nielsen.dcr.module.NielsenFirstPartyId
import com.veltavo.adtech.nielsen.dcr.module.NielsenPayloadFactory
import com.veltavo.adtech.nielsen.dcr.module.NielsenSection
import com.veltavo.adtech.nielsen.dcr.module.NielsenSectionFactory
import com.veltavo.adtech.nielsen.dcr.module.nielsenUserOptOut
import com.veltavo.adtech.nielsen.dcr.module.nielsenUserIdIfConsented
import com.veltavo.adtech.nielsen.dcr.module.toNielsenPayloadType
import java.util.Date

internal class SwedenPayloadFactory(
    private val config: NielsenConfig,
    private val session: SessionMetadata,
    private val loadedMetadata: LoadedMetadata,
    private val firstPartyId: NielsenFirstPartyId,
    private val sessid: String,
) : NielsenSectionFactory {

    override fun startSection(section: NielsenSection, startTimestampMs: Long): NielsenPayloadFactory {
        // Only ad sections carry ad metadata, built once when the section starts; any other
        // section sends a null ad.
        val adInfo = (section as? NielsenSection.Ad)?.let {
            buildAdMetadata(it.adState)
        }

        return NielsenPayloadFactory { position, event, programMetadata ->
            val contentMetadata = buildContentMetadata(
                sessionMetadata = session,
                loadedMetadata = loadedMetadata,
                nielsenConfig = config,
                programMetadata = programMetadata,
            )
            // utc is the wall-clock time of each call in milliseconds since the epoch, so payloads
            // from one section get different timestamps.
            NielsenPayloadSE(
                devInfo = deviceInfo,
                event = event,
                position = position,
                sessid = sessid,
                type = section.toNielsenPayloadType(),
                utc = Date().time,
                metadata = NielsenPayloadSE.Metadata(
                    content = contentMetadata,
                    ad = adInfo,
                ),
            )
        }
    }

    /**
     * Computed once at construction, so the consent-dependent device id, the opt-out flag and the
     * first-party id reflect the session as it was then. hemUnknown is the MD5 of the user's
     * email, or empty when there is no email.
     */
    private val deviceInfo = NielsenDeviceInfoSE(
        devId = session.nielsenUserIdIfConsented(),
        apn = config.clientId,
        apv = config.appVersion,
        uoo = session.nielsenUserOptOut(),
        fpid = firstPartyId.id,
        fpcrtm = firstPartyId.created.toString(),
        hemUnknown = session.user?.email?.md5().orEmpty(),
    )
}
