/*
 * Builds a Media3 MediaSource for one online URI according to its representation type.
 * buildDefaultMediaSource sends OTHER to a progressive source and HLS or DASH to adaptive sources;
 * any other type throws. The HLS and DASH paths share createDataSourceFactory, which wraps an HTTP
 * factory and a bandwidth meter in a DefaultDataSource. Both adaptive paths also attach the
 * injected load-error policy and, when the feature flag is on at build time, the CMCD factory.
 * Every path asks drmSessionManager for a new DRM session manager provider on each build.
 */
package com.veltavo.player.videoplayer

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.drm.SessionManagerProvider
import com.veltavo.player.drm.createDashMediaSourceWithOffset
import com.veltavo.player.drm.withDrmSessionManager
import com.veltavo.player.exoplayer.HdrDashManifestParser
import com.veltavo.player.exoplayer.ProtocolTolerantLoadErrorPolicy
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.utils.log.PlayerLogger

internal class MediaSourceBuilder(
    private val context: Context,
    private val uri: Uri,
    private val streamType: MediaRepresentationType,
    private val defaultUserAgent: String,
    private val drmSessionManager: SessionManagerProvider,
    private val dashManifestParser: HdrDashManifestParser,
    private val liveStreamTargetOffsetMs: Long?,
    private val cmcdConfigurationFactory: CmcdConfiguration.Factory,
    private val exoPlayerMediaSourceLoadErrorHandlingPolicy: ProtocolTolerantLoadErrorPolicy
) {
    fun buildDefaultMediaSource(): MediaSource {
        PlayerLogger.debug("buildDefaultMediaSource type:$streamType uri:$uri")
        // For example, a DASH_DOWNLOAD type reaches the else branch and throws
        // IllegalStateException; offline DASH is handled outside this builder.
        return when (streamType) {
            MediaRepresentationType.OTHER -> buildProgressiveMediaSource(uri)
            MediaRepresentationType.HLS -> buildHlsMediaSource(uri)
            MediaRepresentationType.DASH -> buildDashMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $streamType")
        }
    }

    private fun buildProgressiveMediaSource(uri: Uri): MediaSource{
        // Only the progressive path uses defaultUserAgent, and an empty string means the generated
        // agent is used instead. The HLS and DASH paths always use the generated agent.
        val userAgent = if (defaultUserAgent.isEmpty()) getUserAgent(context.applicationContext) else defaultUserAgent
        // This is a bare DefaultHttpDataSource with no DefaultDataSource wrapper or bandwidth
        // meter, so the URI must be HTTP or HTTPS. No CMCD or load-error policy is set on this
        // path.
        return ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory().setUserAgent(userAgent))
            .withDrmSessionManager(drmSessionManager.newDrmSessionManagerProvider())
            .createMediaSource(MediaItem.Builder().setUri(uri).build())
    }

    private fun buildDashMediaSource(uri: Uri): DashMediaSource {
        val applicationContext = context.applicationContext
        // The chunk and manifest factories each come from a separate createDataSourceFactory call,
        // so each gets its own bandwidth meter.
        val dashChunkSourceFactory = DefaultDashChunkSource.Factory(
            createDataSourceFactory(
                applicationContext
            )
        )
        val manifestDataSourceFactory: DataSource.Factory = createDataSourceFactory(applicationContext)

        return DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory)
            .setManifestParser(dashManifestParser)
            .apply {
                // The flag is read each time a source is built, so changing it affects only
                // sources built afterwards.
                if (FeatureConfigProvider.isCmcdEnabled()) {
                    setCmcdConfigurationFactory(cmcdConfigurationFactory)
                }
                setLoadErrorHandlingPolicy(exoPlayerMediaSourceLoadErrorHandlingPolicy)
            }.createDashMediaSourceWithOffset(uri, drmSessionManager.newDrmSessionManagerProvider(), liveStreamTargetOffsetMs)
    }

    private fun buildHlsMediaSource(uri: Uri): HlsMediaSource {
        // Chunkless preparation lets Media3 prepare HLS from playlist attributes without first
        // downloading media segments.
        return HlsMediaSource.Factory(createDataSourceFactory(context.applicationContext))
            .setAllowChunklessPreparation(true)
            .withDrmSessionManager(drmSessionManager.newDrmSessionManagerProvider())
            .apply {
                if (FeatureConfigProvider.isCmcdEnabled()) {
                    setCmcdConfigurationFactory(cmcdConfigurationFactory)
                }
                setLoadErrorHandlingPolicy(exoPlayerMediaSourceLoadErrorHandlingPolicy)
            }
            .createMediaSource(
                MediaItem.Builder()
                    .setUri(uri)
                    .build()
            )
    }

    private fun createHttpDataSourceFactory(
        context: Context,
        bandwidthMeter: DefaultBandwidthMeter?
    ): HttpDataSource.Factory {
        return DefaultHttpDataSource.Factory()
            .setUserAgent(getUserAgent(context))
            .setTransferListener(bandwidthMeter)
    }

    /**
     * The HTTP factory sits inside DefaultDataSource, which handles http(s) itself and routes
     * other schemes, such as file or asset, to local sources. The bandwidth meter is attached as
     * the HTTP transfer listener.
     */
    private fun createDataSourceFactory(context: Context): DataSource.Factory {
        val defaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        val httpDataSourceFactory =
            createHttpDataSourceFactory(context, defaultBandwidthMeter)
        return DefaultDataSource.Factory(context.applicationContext, httpDataSourceFactory)
    }

    companion object {
        private const val USER_AGENT = "exampleApp"

        /**
         * Util.getUserAgent combines USER_AGENT with the app's version name and the Android and
         * Media3 versions.
         */
        private fun getUserAgent(context: Context): String {
            return Util.getUserAgent(context.applicationContext, USER_AGENT)
        }
    }
}
