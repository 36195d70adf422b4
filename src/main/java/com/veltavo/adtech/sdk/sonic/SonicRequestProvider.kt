package com.veltavo.adtech.sdk.sonic

import com.veltavo.adtech.common.AdResult
import com.veltavo.adtech.common.AdResults
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.services.UserSessionIdStorage
import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.PalNonceProvider
import com.veltavo.adtech.permutive.PermutiveSegmentsProvider
import com.veltavo.adtech.pir.sonic.SonicPlaybackRequestConfig
import com.veltavo.adtech.pir.sonic.buildPlaybackRequest
import com.veltavo.adtech.pir.sonic.toJsonString
import com.veltavo.adtech.sdk.defaultsdk.StreamUrlSource
import com.veltavo.player.common.models.StreamMode
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import timber.log.Timber

/**
 * A [StreamUrlSource] that builds the Sonic playback request from
 * the provided [config].
 *
 * Uses the provided [sessionMetadataObservable] to obtain up-to-date [SessionMetadata] for each
 * request, and stores the session metadata's [SessionMetadata.userSessionId] as the AdTech-defined
 * user session ID when the user context changed and it differs from the stored value.
 *
 * @param config the [SonicPlaybackRequestConfig] initially used to build the playback request
 * @param sessionMetadataObservable the observable that returns the current [SessionMetadata]s
 * @param userSessionIdStorageProvider the storage mechanism that stores the AdTech-defined user
 * session's ID
 */
class SonicRequestProvider(
    private val config: SonicPlaybackRequestConfig,
    private val sessionMetadataObservable: Observable<SessionMetadata>,
    private val userSessionIdStorageProvider: UserSessionIdStorage,
    private val palNonceProvider: PalNonceProvider?,
    private val permutiveSegmentsProvider: PermutiveSegmentsProvider?,
) : StreamUrlSource {
    /**
     * Emits a single JSON playback request built from the first session metadata available at call
     * time. The user session ID sent is the value stored before this call, not the one it may
     * save.
     */
    override fun fetchStreamUrl(
        mediaId: String,
        playbackId: String,
        streamMode: StreamMode
    ): Single<String> {
        // Takes only the first emission, so later metadata changes never affect a request already
        // in flight. An observable that completes empty fails the returned Single.
        return sessionMetadataObservable
            .firstOrError()
            .map { it to userSessionIdStorageProvider.getUserSessionId() }
            .doOnSuccess { (sessionMetadata, previouslyUsedSessionId) ->
                sessionMetadata.didChangeUserContext?.let { didChangeUserContext ->
                    if (didChangeUserContext && sessionMetadata.userSessionId != previouslyUsedSessionId) {
                        // Saved only when the context-change flag is non-null and true and the ID
                        // differs, so a null flag never overwrites the stored value.
                        userSessionIdStorageProvider.saveUserSessionId(sessionMetadata.userSessionId)
                    }
                }
            }
            .zipWith(
                (
                    palNonceProvider
                        ?.observePalNonce()
                        ?: Maybe.empty()
                )
                    .toSingle()
                    .map<AdResult<GooglePalNonce>> { nonce -> AdResults.wrap(nonce) }
                    .doOnError {
                        // A null provider becomes an empty Maybe, which toSingle turns into an
                        // error. That error is routed here and logged at debug level, not as a
                        // failure.
                        if (palNonceProvider == null) {
                            Timber.d("Not adding Google PAL nonce to playback request because PAL nonce provider is null")
                        } else {
                            // Any PAL error is replaced with AdResult.Failure below, so nonce
                            // problems never fail the request; they only leave ppid null.
                            Timber.e("Failed to generate Google PAL nonce: $it")
                        }
                    }
                    .onErrorReturn { AdResult.Failure }
            ) { (sessionMetadata, previouslyUsedSessionId), googlePalNonce ->
                // The request carries the user session ID that was stored before this request's update.
                val gpsRequest =
                    buildPlaybackRequest(
                        config = config,
                        sessionMetadata = sessionMetadata,
                        storedUserSessionId = previouslyUsedSessionId,
                        isLiveStream = streamMode.isLiveContent,
                        playbackId = playbackId,
                        permutiveSegments = permutiveSegmentsProvider?.segments(),
                        palNonce = AdResults.unwrap(googlePalNonce)?.googleNonce
                    )

                // Logs the metadata's own session ID, which can differ from the previously stored
                // ID placed in the request.
                Timber.d("Built gps request for session ${sessionMetadata.userSessionId}: $gpsRequest")
                gpsRequest.toJsonString()
            }
    }
}
