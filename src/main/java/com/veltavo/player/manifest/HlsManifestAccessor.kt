/*
 * Reads the current media playlist of an HLS manifest: its raw tag lines, start time, target
 * duration and whether the stream is live.
 */
package com.veltavo.player.manifest

import androidx.media3.common.util.Util
import androidx.media3.exoplayer.hls.HlsManifest

internal class HlsManifestAccessor(private val hlsManifest: HlsManifest) {

    fun getTags(): List<String> {
        return hlsManifest.mediaPlaylist.tags
    }

    fun getStartTimeUs(): Long {
        return hlsManifest.mediaPlaylist.startTimeUs
    }

    fun getTargetDurationUs(): Long {
        return hlsManifest.mediaPlaylist.targetDurationUs
    }

    fun getStartPositionUs() = hlsManifest.mediaPlaylist.startTimeUs

    /**
     * The stream counts as live when the playlist has no #EXT-X-ENDLIST tag.
     */
    fun isLive() = !hlsManifest.mediaPlaylist.hasEndTag
}
