/*
 * Converts optional content metadata into a media session MediaMetadata, setting title, display
 * title and subtitle on a new builder.
 */
package com.veltavo.player.mediasession.metadata

import androidx.media3.common.MediaMetadata
import com.veltavo.player.common.models.ContentMetadata

internal class MediaSessionMetadataMapper(
    private val builderProvider: MediaMetadataBuilderProvider = MediaMetadataBuilderProvider()
) {

    fun toMediaMetadata(metadata: ContentMetadata?): MediaMetadata {
        // A null metadata or a null field becomes an empty string, so the builder never receives
        // null.
        val title = metadata?.title ?: ""
        val subtitle = metadata?.subtitle ?: ""

        return builderProvider.createBuilder()
            .setTitle(title)
            .setDisplayTitle(title)
            .setSubtitle(subtitle)
            .build()
    }
}
