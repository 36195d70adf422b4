/*
 * Builds the Bolt playback request's ad parameters by pairing the first session with an optional
 * PAL nonce and encoding the result as JSON. adParameters waits for both. The nonce side falls
 * back to an empty list when there is no provider, when the Maybe is empty, or when it fails.
 * build works out tracking restriction once and uses it to withhold the advertising id and to pick
 * the FreeWheel device id.
 */
package com.veltavo.adtech.sdk.bolt

import com.veltavo.adtech.common.extensions.toInt
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.PalNonceProvider
import com.veltavo.adtech.pir.bolt.PirConfig
import com.veltavo.adtech.pir.bolt.models.BoltPlaybackRequestAdParameters
import com.veltavo.adtech.pir.services.freewheelIdForDeviceType
import com.veltavo.adtech.pir.services.isTrackingRestricted
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * Builds the ad parameters of a Bolt playback request from the current session, the app's
 * [config] and the PAL nonce of [googlePalAdapter] (left out when there is none or it fails).
 */
class BoltModule(
    config: PirConfig,
    session: Observable<SessionMetadata>,
    googlePalAdapter: PalNonceProvider?,
) {
    /**
     * Holds the config, the session stream and the nonce provider that adParameters and build
     * read.
     */
    val requestParams = BoltRequestParams(config, session, googlePalAdapter)

    /**
     * The ad parameters as JSON, from the first session available.
     */
    fun adParameters(): Single<String> =
        requestParams.sessionMetadataObservable.firstOrError()
            .zipWith(
                (requestParams.palNonceProvider?.observePalNonce() ?: Maybe.empty())
                    .map { listOf(it) }
                    .doOnError { Timber.e("Failed to generate Google PAL nonce: $it") }
                    .onErrorComplete()
                    .toSingle(emptyList())
            ) { session, nonce -> json.encodeToString(BoltPlaybackRequestAdParameters.serializer(), build(session, nonce.firstOrNull())) }

    private fun build(session: SessionMetadata, nonce: GooglePalNonce?): BoltPlaybackRequestAdParameters {
        val config = requestParams.config
        // Connected TVs are flagged to isTrackingRestricted. When the session is restricted, adId
        // is left null and the restriction is also sent as isLimitedAdTracking through toInt.
        val restricted = isTrackingRestricted(session, config.platform.formFactor == FormFactor.CONNECTED_TV, config.gdpr)
        return BoltPlaybackRequestAdParameters(
            adBlockerDetection = null,
            cohorts = null,
            debug = null,
            device = BoltPlaybackRequestAdParameters.Device(adAttributes = null, adId = session.advertisingId.takeUnless { restricted }),
            googlePALNonce = nonce,
            server = BoltPlaybackRequestAdParameters.Server(
                deviceId = freewheelIdForDeviceType(session.advertisingId, config.platform, restricted),
                iabUSPrivacy = session.consentSettings?.iabUsPrivacy,
                iabTCFString = session.consentSettings?.iabTcf,
                isLimitedAdTracking = restricted.toInt(),
                adJourneyId = session.adJourneyId,
                adCampaignId = session.adCampaignId,
                nielsenAppId = config.nielsenDarId,
                prismUkid = null,
            ),
            ssaiProvider = BoltPlaybackRequestAdParameters.SsaiProvider(version = SSAI_PROVIDER_VERSION),
        )
    }

    private companion object {
        const val SSAI_PROVIDER_VERSION = "1"
        /**
         * explicitNulls = false leaves null properties out of the JSON instead of writing null, so
         * the many null fields add no keys.
         */
        val json = Json { explicitNulls = false }
    }
}
