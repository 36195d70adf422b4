/*
 * Builds Swedish comScore sessions, adding the user's performance consent as a custom label to the
 * shared content description.
 */
package com.veltavo.adtech.comscore.domain.mms

import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.domain.adMetadataFactory
import com.veltavo.adtech.comscore.domain.buildContentItem
import com.veltavo.adtech.comscore.domain.models.ContentItem
import com.veltavo.adtech.comscore.domain.services.AdMetadataFactory
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.modules.events.LoadedMetadata

/**
 * The Swedish (MMS) session: the content carries the user's consent label (cs_ucfr: "1" with
 * consent to performance measurement, "0" without).
 */
internal object MmsSessionFactory {
    fun create(
        loadedMetadata: LoadedMetadata,
        video: VideoMetadata,
        sessionMetadata: SessionMetadata,
        comscoreMetadata: ComscoreMetadata,
        playerDims: Dimensions,
    ): Pair<ContentItem, AdMetadataFactory> {
        // Only an explicit true gives 1; missing consent settings, a null flag or false all give
        // 0.
        val consent = if (sessionMetadata.consentSettings?.performance == true) "1" else "0"
        // cs_ucfr is the only custom label, and the ad factory is built exactly as in the Auditel
        // session.
        return buildContentItem(loadedMetadata, video, comscoreMetadata, playerDims, mapOf("cs_ucfr" to consent)) to
            adMetadataFactory(comscoreMetadata, loadedMetadata.streamType)
    }
}
