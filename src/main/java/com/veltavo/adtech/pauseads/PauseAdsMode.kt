/*
 * Chooses between static pause ads and dynamic ones that take an ad fetcher.
 */
package com.veltavo.adtech.pauseads

import com.ralranex.gmss.DynamicAdFetcher

sealed class PauseAdsMode {
    data object StaticMode : PauseAdsMode()
    class DynamicMode(dynamicAdFetcher: DynamicAdFetcher) : PauseAdsMode()
}
