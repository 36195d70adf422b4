package com.veltavo.player.mediasession.metadata

import androidx.media3.common.r0
import com.veltavo.player.common.models.ContentMetadata

internal class MediaSessionMetadataMapper(
    private val builderProvider: MediaMetadataBuilderProvider = MediaMetadataBuilderProvider()
) {

    /**
     * A null metadata, or a null title or subtitle, becomes an empty string instead of being left
     * unset. The title is written through two separate builder calls, so both fields carry the
     * same text.
     */
    fun toMediaMetadata(metadata: ContentMetadata?): r0 {
        val title = metadata?.title ?: ""
        val subtitle = metadata?.subtitle ?: ""

        return builderProvider.createBuilder()
            .m0(title)
            .W(title)
            .l0(subtitle)
            .H()
    }
}
