// Stand-in for androidx.media3:media3-exoplayer-hls (HlsMediaSource), which no registry serves.
// It takes the same factory settings as the real source, but an HLS stream built with it cannot
// play: preparing it fails with an error that reaches the player as a source error.
package androidx.media3.exoplayer.hls

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.io.IOException

class HlsMediaSource private constructor(private val mediaItem: MediaItem) : BaseMediaSource() {

    override fun getMediaItem(): MediaItem = mediaItem

    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) = Unit

    override fun maybeThrowSourceInfoRefreshError() {
        throw IOException("HLS playback is not available in this build: ${mediaItem.localConfiguration?.uri}")
    }

    /**
     * media3's source creates an HLS period here; this one always throws.
     */
    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod =
        throw IllegalStateException("An HLS source has no periods in this build")

    override fun releasePeriod(mediaPeriod: MediaPeriod) = Unit

    override fun releaseSourceInternal() = Unit

    @Suppress("UNUSED_PARAMETER")
    class Factory(dataSourceFactory: DataSource.Factory) : MediaSource.Factory {
        /**
         * Every setter returns the factory unchanged and ignores its argument, while media3's
         * factory stores each setting for the sources it creates.
         */
        fun setAllowChunklessPreparation(allowChunklessPreparation: Boolean): Factory = this

        override fun setCmcdConfigurationFactory(cmcdConfigurationFactory: CmcdConfiguration.Factory): Factory = this

        override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): Factory = this

        override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): Factory = this

        override fun getSupportedTypes(): IntArray = intArrayOf(C.CONTENT_TYPE_HLS)

        override fun createMediaSource(mediaItem: MediaItem): HlsMediaSource = HlsMediaSource(mediaItem)
    }
}
