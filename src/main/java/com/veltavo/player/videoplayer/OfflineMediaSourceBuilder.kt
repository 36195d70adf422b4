/*
 * Picks how to play one StreamInfo: from a download cache, or through the online builder.
 * DASH_DOWNLOAD streams are read from the given Cache and use a DRM provider built from the stored
 * offline keyset. Every other type goes to a new MediaSourceBuilder with an empty user agent, so
 * the generated agent is used. The live offset, CMCD factory and load-error policy are passed only
 * on that delegated path.
 */
package com.veltavo.player.videoplayer

import android.content.Context
import android.net.Uri
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.drm.SessionManagerProvider
import com.veltavo.player.drm.createDashMediaSource
import com.veltavo.player.exoplayer.HdrDashManifestParser
import com.veltavo.player.exoplayer.ProtocolTolerantLoadErrorPolicy

internal class OfflineMediaSourceBuilder(
    private val drmSessionManager: SessionManagerProvider,
    private val cache: Cache?,
    private val liveStreamTargetOffsetMs: Long?,
    private val cmcdConfigurationFactory: CmcdConfiguration.Factory,
    private val exoPlayerMediaSourceLoadErrorHandlingPolicy: ProtocolTolerantLoadErrorPolicy
) {

    fun buildMediaSource(
        context: Context,
        streamInfo: StreamInfo,
        dashManifestParser: HdrDashManifestParser
    ): MediaSource {
        val contentUri = Uri.parse(streamInfo.url)
        return if (streamInfo.mediaRepresentationType == MediaRepresentationType.DASH_DOWNLOAD) {
            // The keyset ID is null when streamInfo.drm is null, and buildOfflineDashMediaSource
            // then throws.
            buildOfflineDashMediaSource(
                contentUri,
                streamInfo.drm?.keysetId,
                dashManifestParser
            )
        } else {
            val builder =
                MediaSourceBuilder(
                    context,
                    contentUri,
                    streamInfo.mediaRepresentationType,
                    "",
                    drmSessionManager,
                    dashManifestParser,
                    liveStreamTargetOffsetMs,
                    cmcdConfigurationFactory,
                    exoPlayerMediaSourceLoadErrorHandlingPolicy,
                )
            builder.buildDefaultMediaSource()
        }
    }

    private fun buildOfflineDashMediaSource(
        contentUri: Uri,
        nullableKeysetId: ByteArray?,
        dashManifestParser: HdrDashManifestParser
    ): DashMediaSource {
        // The cache is checked first, so when both the cache and the keyset are missing, the cache
        // error is the one reported. Both checks throw IllegalArgumentException before any factory
        // is built.
        if (cache == null) {
            throw IllegalArgumentException("DownloadManager and his Cache must not be null")
        } else if (nullableKeysetId == null) {
            throw IllegalArgumentException("KeysetId must not be null")
        }
        // No upstream factory is set, so the segments and manifest must already be in the cache.
        val cacheFactoryFactory = CacheDataSource.Factory().setCache(cache)

        // This path sets no CMCD factory, load-error policy or live offset, unlike the online DASH
        // path.
        return DashMediaSource
            .Factory(cacheFactoryFactory)
            .setManifestParser(dashManifestParser)
            .createDashMediaSource(
                contentUri,
                drmSessionManager.newDrmSessionManagerProvider(nullableKeysetId)
            )
    }
}
