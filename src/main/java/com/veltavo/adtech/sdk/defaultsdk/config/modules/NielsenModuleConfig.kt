/*
 * A data class form of the Nielsen feature config, adding a sandboxEndpoint that
 * toNielsenCompatConfig does not read.
 */
package com.veltavo.adtech.sdk.defaultsdk.config.modules

import com.veltavo.adtech.sdk.defaultsdk.SdkConfig

data class NielsenModuleConfig(
    override val region: String,
    override val dcr: String?,
    override val prodEndpoint: String,
    override val emmPingEndpoint: String,
    val sandboxEndpoint: String?,
) : SdkConfig.SdkFeatures.NielsenConfig
