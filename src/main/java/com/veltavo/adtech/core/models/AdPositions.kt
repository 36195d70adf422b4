package com.veltavo.adtech.core.models

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.Ad2

/**
 * How far into [ad] the stream position is; negative before the ad starts.
 */
fun positionInAd(streamPosition: MediaPosition, ad: Ad2): MediaPosition =
    MediaPosition(streamPosition.millis - ad.startPosition.millis)
