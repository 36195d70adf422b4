/*
 * Maps each optional section of FeaturesConfig to the matching SDK feature config. A section
 * yields null when it is absent from the input, and also when featuresConfig itself is null.
 * pauseAdsConfig and reportingConfig are getters; pause ads is rebuilt on each read.
 */
package com.veltavo.tve.adtech.mapper

import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.SdkFeatures
import com.veltavo.tve.data.model.FeaturesConfig

internal class AdTechFeaturesConfig(
    featuresConfig: FeaturesConfig?,
    private val featuresMapper: AdTechConfigMapper,
) : SdkFeatures {

    /**
     * Only the presence of googlePal matters; its contents are not read.
     */
    override val googlePalConfig: SdkFeatures.GooglePalConfig? =
        if (featuresConfig?.googlePal != null) SdkFeatures.GooglePalConfig(disableInitializeTimeout = true) else null

    override val nielsenConfig: SdkFeatures.NielsenConfig? = featuresMapper.createNielsenConfig(featuresConfig)
    override val comScoreConfig: SdkFeatures.ComScoreConfig? = featuresConfig?.comScore?.let { featuresMapper.comScoreMapper.toComScoreConfig(it) }
    /**
     * Kantar is configured only when both the kantar section and its site are non-null.
     */
    override val kantarConfig: SdkFeatures.KantarConfig? = featuresConfig?.kantar?.site?.let { featuresMapper.kantarMapper.toKantarConfig(it) }
    override val brightlineConfig: SdkFeatures.BrightlineConfig? = if (featuresConfig?.brightline != null) SdkFeatures.BrightlineConfig() else null
    override val openMeasurementConfig = featuresConfig?.openMeasurement?.let {
        featuresMapper.openMeasurementMapper.map(it)
    }
    override val pauseAdsConfig: SdkFeatures.PauseAdsConfig
        get() = featuresMapper.createPauseAdsConfig()
    override val reportingConfig: SdkFeatures.ReportingConfig?
        get() = null
}
