/*
 * Builds Freewheel settings with cxense always off; a null input or null nielsenDarId gives an
 * empty id.
 */
package com.veltavo.tve.adtech.mapper

import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.FreewheelConfig
import com.veltavo.tve.data.model.Freewheel

class FreewheelMapper {

    fun toFreewheelConfig(param: Freewheel?): FreewheelConfig {
        return FreewheelConfig(
            cxenseEnabled = false,
            nielsenDarId = param?.nielsenDarId.orEmpty(),
        )
    }
}
