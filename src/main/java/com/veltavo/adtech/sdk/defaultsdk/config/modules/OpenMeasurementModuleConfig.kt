/*
 * A data class holding the single Open Measurement flag, omidInteractionTypeEnabled.
 */
package com.veltavo.adtech.sdk.defaultsdk.config.modules

import com.veltavo.adtech.sdk.defaultsdk.SdkConfig

data class OpenMeasurementModuleConfig(
    override val omidInteractionTypeEnabled: Boolean,
) : SdkConfig.SdkFeatures.OpenMeasurementConfig
