/*
 * Builds the SDK's DeviceInfo from build information and the default locale.
 */
package com.veltavo.tve.adtech.mapper

import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.DeviceInfo
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.extensions.toDeviceModel
import java.util.Locale

class DeviceMapper {

    /**
     * The language is read from the default locale at call time. A null manufacturer or model
     * becomes an empty string. os is always "Android".
     */
    fun toDeviceInfo(param: BuildInformation): DeviceInfo {
        val language = Locale.getDefault().language
        val manufacturer = param.manufacturer.orEmpty()
        val model = param.model?.toDeviceModel().orEmpty()
        val apiVersion = param.versionSDKInt.toString()
        return DeviceInfo(
            language = language,
            deviceManufacturer = manufacturer,
            deviceModel = model,
            os = "Android",
            apiVersion = apiVersion,
        )
    }

    companion object
}
