/*
 * Copies ComScore settings from the features data into the SDK's ComScoreConfig. Every field is
 * passed through unchanged except flavor, which is built from the build flavor network and the
 * platform.
 */
package com.veltavo.tve.adtech.mapper

import android.content.Context
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.SdkFeatures
import com.veltavo.common.ContextUtils
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.data.model.ComScore

class ComScoreMapper(
    private val context: Context,
    private val buildInformation: BuildInformation,
) {

    fun toComScoreConfig(param: ComScore): SdkFeatures.ComScoreConfig {
        // flavor joins the flavor network, the platform label and a fixed "1.8.1" with no
        // separators. For example, network "net" with label L gives "netL1.8.1".
        return SdkFeatures.ComScoreConfig(
            appVersion =  param.appVersion,
            clientNumber =  param.clientNumber,
            enableValidationMode =  param.enableValidationMode,
            flavor = buildInformation.flavorNetwork + getPlatform(ContextUtils.getPlatformName(context)).label + "1.8.1",
            projectId =  param.projectId,
            publisherId =  param.publisherId,
            publisherName =  param.publisherName,
            site =  param.site,
            subSite =  param.subSite,
            vSite =  param.vSite,
            stationCodeMap =  param.stationCodeMap,
        )
    }
}
