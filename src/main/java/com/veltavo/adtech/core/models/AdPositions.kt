package com.veltavo.adtech.core.models

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.LinearAd

/**
 * How far into [ad] the stream position is; negative before the ad starts.
 */
fun positionInAd(streamPosition: MediaPosition, ad: LinearAd): MediaPosition =
    MediaPosition(streamPosition.millis - ad.startPosition.millis)
