/*
 * Builds Italian comScore sessions as the shared content and ad descriptions with no custom
 * labels.
 */
package com.veltavo.adtech.comscore.domain.auditel

import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.domain.adMetadataFactory
import com.veltavo.adtech.comscore.domain.buildContentItem
import com.veltavo.adtech.comscore.domain.models.ContentItem
import com.veltavo.adtech.comscore.domain.services.AdMetadataFactory
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.modules.events.LoadedMetadata

/**
 * The Italian (Auditel) session: the content with no labels of its own.
 */
internal object AuditelSessionFactory {
    /**
     * The ad factory follows the stream type, so a VOD session positions ads by break type and any
     * other session reports them as LIVE.
     */
    fun create(
        loadedMetadata: LoadedMetadata,
        video: VideoMetadata,
        comscoreMetadata: ComscoreMetadata,
        playerDims: Dimensions,
    ): Pair<ContentItem, AdMetadataFactory> =
        buildContentItem(loadedMetadata, video, comscoreMetadata, playerDims, emptyMap()) to
            adMetadataFactory(comscoreMetadata, loadedMetadata.streamType)
}
