/*
 * Builds the Media3 MediaSource for one stream. The caller passes a StreamInfo as the first Koin
 * parameter, and the factory gathers a DRM session manager, an optional cache, an optional live
 * offset, a CmcdConfiguration.Factory, a load-error policy and an HDR-aware DASH parser, then
 * hands them to OfflineMediaSourceBuilder. Most collaborators come from the playerSession scope,
 * looked up by id rather than taken from the resolving scope p1.
 */
package com.veltavo.player.di

import android.content.Context
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.drm.SessionManagerProvider
import com.veltavo.player.exoplayer.HdrDashManifestParser
import com.veltavo.player.exoplayer.ProtocolTolerantLoadErrorPolicy
import com.veltavo.player.videoplayer.OfflineMediaSourceBuilder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object VideoPlayerSourceFactory : Function2<Scope, ParametersHolder, MediaSource> {

    // Each lookup in the "playerSession" scope fails when that scope is not open.
    override fun invoke(p1: Scope, p2: ParametersHolder): MediaSource {
        // A missing or wrongly typed first parameter makes elementAt fail before any other lookup
        // runs.
        val streamInfo = p2.elementAt<StreamInfo>(0, StreamInfo::class)
        // The stream's drm field is forwarded as a Koin parameter, so the SessionManagerProvider
        // definition can build a manager for this particular stream.
        val drmSessionManager = p1.get<SessionManagerProvider> {
            parametersOf(streamInfo.drm)
        }
        // The cache is optional: getOrNull yields null when the session scope has no Cache
        // definition, although the scope itself must exist.
        val simpleCache = (p1.getKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
            .getOrNull<androidx.media3.datasource.cache.Cache>()
        // Read from the resolving scope, not the session scope; stays null when no PlaybackConfig
        // is defined.
        val liveStreamTargetOffsetMs = p1.getOrNull<PlaybackConfig>()?.liveStreamTargetOffsetMs
        val loadErrorHandlingPolicy = (p1.getKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<CmcdConfiguration.Factory>()
        val protocolTolerantPolicy = (p1.getKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<ProtocolTolerantLoadErrorPolicy>()
        // Dependencies go to the constructor by position, so their order must match
        // OfflineMediaSourceBuilder's parameter order.
        return OfflineMediaSourceBuilder(
            drmSessionManager,
            simpleCache,
            liveStreamTargetOffsetMs,
            loadErrorHandlingPolicy,
            protocolTolerantPolicy
        )
            .buildMediaSource(
                context = p1.get<Context>(),
                streamInfo = streamInfo,
                dashManifestParser = (p1.getKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
                    .get<HdrDashManifestParser>()
            )
    }
}
