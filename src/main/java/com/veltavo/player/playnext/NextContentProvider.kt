package com.veltavo.player.playnext

import com.veltavo.player.common.models.ContentMetadata
import io.reactivex.Single

/**
 * Provides the next content for the currently played content.
 * @see ContentMetadata
 */
interface NextContentProvider {
    /**
     * Returns the next [ContentMetadata] for the provided content identifier.
     *
     * @param currentContentId the current content identifier
     * @return a [Single] of [ContentMetadata].
     */
    fun fetchNextContent(currentContentId: String): Single<ContentMetadata>
}
