package com.veltavo.adtech.sdk.bolt

import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.googlepal.nonce.PalNonceProvider
import com.veltavo.adtech.permutive.PermutiveSegmentsProvider
import com.veltavo.adtech.pir.bolt.PirConfig
import io.reactivex.Observable

/**
 * Holds data for the SDK used for communication with Bolt.
 *
 * @property config The configuration for the PIR SDK.
 * @property permutiveSegmentsProvider An interface that fetches Permutive segments.
 * @property sessionMetadataObservable Emits the session metadata, including consent settings.
 * @property palNonceProvider (Optional) An interface that fetches the PAL nonce.
 */
class BoltRequestParams(
    val config: PirConfig,
    val sessionMetadataObservable: Observable<SessionMetadata>,
    val palNonceProvider: PalNonceProvider? = null,
    val permutiveSegmentsProvider: PermutiveSegmentsProvider? = null
)
