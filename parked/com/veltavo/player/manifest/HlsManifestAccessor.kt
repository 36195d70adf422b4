package com.veltavo.player.manifest

import androidx.media3.common.util.w0
import androidx.media3.exoplayer.hls.i

internal class HlsManifestAccessor(private val hlsManifest: i) {

    fun getTags(): List<String> {
        return hlsManifest.b.tags
    }

    fun getStartTimeUs(): Long {
        // Gives the same value as getStartPositionUs. Both read the same field through the same
        // conversion.
        return w0.y1(hlsManifest.b.m)
    }

    fun getTargetDurationUs(): Long {
        return w0.y1(hlsManifest.b.h)
    }

    fun getStartPositionUs() = w0.y1(hlsManifest.b.m)

    /**
     * A stream counts as live whenever this playlist flag is false. Nothing else is checked.
     */
    fun isLive() = !hlsManifest.b.o
}
