// Stand-in for androidx.media3:media3-exoplayer-hls (HlsMediaPlaylist), which no registry serves:
// the values of a parsed HLS media playlist that the player reads (its tag lines, start time and
// target duration in microseconds, and whether it carries #EXT-X-ENDLIST).
package androidx.media3.exoplayer.hls.playlist

/**
 * Keeps only four of the library class's many fields.
 */
class HlsMediaPlaylist(
    @JvmField val tags: List<String>,
    @JvmField val startTimeUs: Long,
    @JvmField val targetDurationUs: Long,
    @JvmField val hasEndTag: Boolean,
)
