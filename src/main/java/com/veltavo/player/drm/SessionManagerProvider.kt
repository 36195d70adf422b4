/*
 * Factory for Media3 DRM session manager providers, optionally given a keyset ID.
 */
package com.veltavo.player.drm

import androidx.media3.exoplayer.drm.DrmSessionManagerProvider

interface SessionManagerProvider {
    fun newDrmSessionManagerProvider(keysetId: ByteArray? = null): DrmSessionManagerProvider
}
