/*
 * Picks the measurement session factory by the configured site id and returns the content item
 * with its ad metadata factory, or null for any site other than SE and IT; a null makes
 * ComscoreModule emit no actions for that stream.
 */
package com.veltavo.adtech.comscore.module

import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.domain.auditel.AuditelSessionFactory
import com.veltavo.adtech.comscore.domain.mms.MmsSessionFactory
import com.veltavo.adtech.comscore.domain.models.ContentItem
import com.veltavo.adtech.comscore.domain.services.AdMetadataFactory
import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.modules.events.LoadedMetadata

internal fun createComscorePair(
    comscoreMetadata: ComscoreMetadata,
    sessionMetadata: SessionMetadata,
    loadedMetadata: LoadedMetadata,
    playerDims: Dimensions
): Pair<ContentItem, AdMetadataFactory>? =
    when (comscoreMetadata.siteId) {
        // Only the SE factory also receives the session metadata.
        SiteId.SE -> MmsSessionFactory.create(
            loadedMetadata,
            loadedMetadata.videoMetadata,
            sessionMetadata,
            comscoreMetadata,
            playerDims
        )
        SiteId.IT -> AuditelSessionFactory.create(
            loadedMetadata,
            loadedMetadata.videoMetadata,
            comscoreMetadata,
            playerDims
        )
        else -> null
    }
