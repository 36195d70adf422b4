// Stand-in for androidx.media3:media3-exoplayer-hls (HlsManifest), which no registry serves: the
// manifest an HLS timeline carries, holding the media playlist it was loaded from.
package androidx.media3.exoplayer.hls

import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist

/**
 * Only the media playlist is held here; media3's HlsManifest also holds the multivariant playlist.
 */
class HlsManifest(@JvmField val mediaPlaylist: HlsMediaPlaylist)
