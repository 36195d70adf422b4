/*
 * Builds the Nielsen module config from the Nielsen data model and adds the region fixed at
 * construction.
 */
package com.veltavo.tve.adtech.mapper

import com.veltavo.adtech.sdk.defaultsdk.config.modules.NielsenModuleConfig
import com.veltavo.tve.data.model.Nielsen

class NielsenConfigMapper(private val region: String) {

    /**
     * The fifth argument is passed by position as null, so every mapped config leaves it unset.
     */
    fun map(nielsen: Nielsen) = NielsenModuleConfig(
        region = region,
        dcr = nielsen.dcr,
        prodEndpoint = nielsen.productionEndpoint,
        emmPingEndpoint = nielsen.emmPingEndpoint,
        null
    )
}
