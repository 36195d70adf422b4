package com.veltavo.player.mediasession.metadata

import androidx.media3.common.MediaMetadata

/** Provider that creates [MediaMetadata.Builder] builder instances */
internal class MediaMetadataBuilderProvider {
    /**
     * Returns a new builder on every call, so no builder state carries over between mapped items.
     */
    fun createBuilder(): MediaMetadata.Builder = MediaMetadata.Builder()
}
