/*
 * Converts the configured pause-ad mode into the interactor's mode, falling back to static mode.
 */
package com.veltavo.adtech.sdk.pauseads

import com.veltavo.adtech.pauseads.PauseAdsMode
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.Features.PauseAds.Mode
import com.ralranex.gmss.DynamicAdFetcher

fun Mode.toPauseAdMode(dynamicAdFetcher: DynamicAdFetcher?): PauseAdsMode {
    return when (this) {
        Mode.STATIC -> PauseAdsMode.StaticMode
        // DYNAMIC needs a fetcher, so a null fetcher turns it into StaticMode.
        Mode.DYNAMIC -> dynamicAdFetcher?.let { PauseAdsMode.DynamicMode(dynamicAdFetcher = it) }
            ?: PauseAdsMode.StaticMode
    }
}
