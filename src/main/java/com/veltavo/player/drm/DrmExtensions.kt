/*
 * Extension helpers that build DASH media sources from a URI, optionally with a live target
 * offset. They attach a DRM session manager provider to DASH, HLS or generic media source
 * factories when one is given. They also turn DRM info plus a challenge body into an OkHttp POST
 * for the license server. Each withDrmSessionManager variant returns the receiver factory
 * unchanged when the provider is null, so callers can chain createMediaSource either way.
 */
package com.veltavo.player.drm

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.extension.isNotNullOrEmpty
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody

internal fun DashMediaSource.Factory.createDashMediaSource(
    uri: Uri,
    manager: DrmSessionManagerProvider?
): DashMediaSource {
    val mediaItem = MediaItem.Builder()
        .setUri(uri)
        .build()

    return withDrmSessionManager(manager).createMediaSource(mediaItem)
}

internal fun DashMediaSource.Factory.createDashMediaSourceWithOffset(
    uri: Uri,
    manager: DrmSessionManagerProvider?,
    liveStreamTargetOffsetMs: Long?
): DashMediaSource {
    val mediaItem = MediaItem.Builder()
        .setUri(uri)

    // A null offset leaves the media item's live configuration at its builder default.
    liveStreamTargetOffsetMs?.let {
        mediaItem.setLiveConfiguration(buildLiveConfiguration(it))
    }

    return withDrmSessionManager(manager).createMediaSource(mediaItem.build())
}

internal fun buildLiveConfiguration(liveStreamTargetOffsetMs: Long): MediaItem.LiveConfiguration {
    return MediaItem.LiveConfiguration.Builder()
        .setTargetOffsetMs(liveStreamTargetOffsetMs)
        .build()
}

internal fun HlsMediaSource.Factory.withDrmSessionManager(
    manager: DrmSessionManagerProvider?
): HlsMediaSource.Factory {
    var factory = manager?.let { setDrmSessionManagerProvider(it) }
    return factory ?: this
}

internal fun DashMediaSource.Factory.withDrmSessionManager(
    manager: DrmSessionManagerProvider?
): DashMediaSource.Factory {
    return manager?.let { setDrmSessionManagerProvider(it) } ?: this
}

internal fun MediaSource.Factory.withDrmSessionManager(
    manager: DrmSessionManagerProvider?
): MediaSource.Factory {
    return manager?.let { setDrmSessionManagerProvider(it) }
        ?: this
}

internal fun StreamInfo.DrmInfo.buildLicenseRequest(body: ByteArray): Request {

    val request = Request.Builder()
        .post(RequestBody.create("application/octet-stream".toMediaType(), body))
        .url(licenseServerUrl)

    // The PreAuthorization header is sent only when the token passes isNotNullOrEmpty; otherwise
    // the request carries just the binary challenge body.
    if (token.isNotNullOrEmpty()) {
        request.addHeader("PreAuthorization", token ?: "")
    }

    return request.build()
}
