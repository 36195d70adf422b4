/*
 * Serializable out-of-band reply holding ad pods and non-linear ads, each list defaulting to empty
 * when absent.
 */
package com.veltavo.adtech.adsparx.models

import com.ralranex.gmss.models.AdPod
import com.ralranex.gmss.models.AdSparxNonLinearAd
import kotlinx.serialization.Serializable

@Serializable
public data class AdSparxLiveOutOfBandResponse (

    val breaks: List<AdPod> = emptyList(),
    val nonLinearAds: List<AdSparxNonLinearAd> = emptyList()

)
