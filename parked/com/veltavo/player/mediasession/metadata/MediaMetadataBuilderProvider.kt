package com.veltavo.player.mediasession.metadata

import androidx.media3.common.r0

/** Provider that creates [r0.b] builder instances */
internal class MediaMetadataBuilderProvider {
    /**
     * Returns a new builder on every call, so no builder state carries over between mapped items.
     */
    fun createBuilder(): r0.b = r0.b()
}
