/*
 * Builds the open measurement module config; the OMID interaction-type flag is true exactly when
 * the build information marks a debug build.
 */
package com.veltavo.tve.adtech.mapper

import com.veltavo.adtech.sdk.defaultsdk.config.modules.OpenMeasurementModuleConfig
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.data.model.OpenMeasurement

class OpenMeasurementMapper(private val buildInformation: BuildInformation) {

    fun map(openMeasurement: OpenMeasurement) = OpenMeasurementModuleConfig(
        omidInteractionTypeEnabled = buildInformation.debug
    )
}
