/*
 * A single-method fun interface, so a lambda that takes a linear ad and its break can serve as the
 * factory.
 */
package com.veltavo.adtech.comscore.domain.services

import com.veltavo.adtech.comscore.domain.models.AdMetadata
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak

/**
 * Describes an ad of a playback session to comScore.
 */
fun interface AdMetadataFactory {
    fun create(ad: LinearAd, adBreak: AdBreak): AdMetadata
}
