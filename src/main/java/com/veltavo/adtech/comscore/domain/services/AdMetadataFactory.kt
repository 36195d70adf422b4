package com.veltavo.adtech.comscore.domain.services

import com.veltavo.adtech.comscore.domain.models.AdMetadata
import com.veltavo.adtech.core.models.ads.Ad2
import com.veltavo.adtech.core.models.ads.AdBreak2

/**
 * Describes an ad of a playback session to comScore.
 */
fun interface AdMetadataFactory {
    fun create(ad: Ad2, adBreak: AdBreak2): AdMetadata
}
