package com.veltavo.player.drm

import androidx.media3.exoplayer.drm.a0

interface SessionManagerProvider {
    /**
     * A null keysetId is the default when no stored keyset is supplied.
     */
    fun newDrmSessionManagerProvider(keysetId: ByteArray? = null): a0
}
