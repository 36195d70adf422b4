/*
 * Serves Media3's MediaDrmCallback: license key requests are posted through OkHttp, while
 * provisioning passes to the supplied HttpMediaDrmCallback. Renewals for streams whose expiration
 * reason is ENTITLEMENT are refused before any network call. Transport failures and unsuccessful
 * responses are wrapped in MediaDrmCallbackException with a DRM-specific cause, so the DRM session
 * receives a standard callback error.
 */
package com.veltavo.player.drm

import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import com.veltavo.player.common.models.ExpirationReason
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.utils.log.PlayerLogger
import java.io.IOException
import java.util.UUID
import okhttp3.OkHttpClient

internal class LicenseRequestExecutor(
    private val config: StreamInfo.DrmInfo,
    private val httpDefaultCallback: HttpMediaDrmCallback,
    private val okHttpClient: OkHttpClient,
) : MediaDrmCallback {
    override fun executeKeyRequest(uuid: UUID, encryptedRequest: ExoMediaDrm.KeyRequest): ByteArray {
        val url = config.licenseServerUrl
        // Request type 1: renewal
        if (encryptedRequest.requestType == 1 &&
            config.expirationReason == ExpirationReason.ENTITLEMENT
        ) {
            // Renewals under entitlement-based expiry are refused here; the thrown exception
            // carries DrmRenewalCanceledException and zero bytes loaded.
            val dataSourceSpec = DataSpec.Builder().setUri(url).build()
            throw MediaDrmCallbackException(
                dataSourceSpec,
                dataSourceSpec.uri,
                emptyMap(),
                0,
                DrmRenewalCanceledException()
            )
        }
        PlayerLogger.debug("executeKeyRequest $url")

        // All other request types post the CDM's request body unchanged.
        return executeLicenseRequest(encryptedRequest.data)
    }

    @Throws(MediaDrmCallbackException::class)
    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        return httpDefaultCallback.executeProvisionRequest(uuid, request)
    }

    @Throws(MediaDrmCallbackException::class)
    fun executeLicenseRequest(body: ByteArray): ByteArray {
        val request = config.buildLicenseRequest(body)
        PlayerLogger.debug("Posting license request: size=${body.size}")

        val response = try {
            okHttpClient.newCall(request).execute()
        } catch (e: IOException) {
            // A transport failure loaded nothing, so the wrapper reports no headers and zero
            // bytes, keeping the IOException as cause.
            val dataSourceSpec = DataSpec.Builder().setUri(request.url.toString()).build()
            throw MediaDrmCallbackException(
                dataSourceSpec,
                Uri.EMPTY,
                emptyMap(),
                0,
                DrmNetworkException(e.message, e)
            )
        }
        PlayerLogger.debug(
            "Got license response: code=${response.code} size= ${response.body?.contentLength()}"
        )

        // Any status outside 200–299 fails, preserving headers, body length (0 when there is no
        // body) and the status code.
        if (!response.isSuccessful) {
            val dataSourceSpec = DataSpec.Builder().setUri(request.url.toString()).build()
            throw MediaDrmCallbackException(
                dataSourceSpec,
                Uri.EMPTY,
                response.headers.toMultimap(),
                response.body?.contentLength() ?: 0L,
                DrmStatusException(
                    "Got license response: code=${response.code} size= ${response.body?.contentLength()}",
                    response.code
                )
            )
        }

        // A null body yields an empty array rather than null.
        return response.body?.bytes() ?: ByteArray(0)
    }
}
