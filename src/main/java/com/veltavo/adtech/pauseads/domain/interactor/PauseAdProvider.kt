/*
 * Contract for loading a pause ad for a stream position and its pause-ad metadata, which may yield
 * null.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.PauseAd

internal interface PauseAdProvider {

    suspend fun loadPauseAd(
        streamPosition: MediaPosition,
        pauseAdMetaData: Stream.PauseAdMetadata
    ): PauseAd?

}
