/*
 * Maps a Kantar site from the features data into the SDK's KantarConfig. The site fields are
 * copied unchanged, and the device identifiers are derived from the build flavor network and the
 * platform label.
 */
package com.veltavo.tve.adtech.mapper

import android.content.Context
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.SdkFeatures
import com.veltavo.common.ContextUtils
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.data.model.Site

class KantarMapper(
    private val context: Context,
    private val buildInformation: BuildInformation,
) {
    /**
     * deviceCategoryId and deviceId come out identical, because the empty string adds nothing. For
     * example, "net" with label L gives "netL" for both. sampleMarketId is always null.
     */
    fun toKantarConfig(param: Site): SdkFeatures.KantarConfig {
        val platform = getPlatform(ContextUtils.getPlatformName(context)).label
        return SdkFeatures.KantarConfig(
            site = SdkFeatures.KantarConfig.KantarSite(
                siteName = param.siteName,
                streamTypeVod = param.streamTypeVod,
                streamTypeLive = param.streamTypeLive,
                market = param.market,
            ),
            deviceCategoryId = buildInformation.flavorNetwork + platform,
            deviceId = buildInformation.flavorNetwork + "" + platform,
            sampleMarketId = null,
        )
    }
}
