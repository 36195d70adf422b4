/*
 * Builds the ad SDK's SdkConfig from the build information, the optional FeaturesConfig and the
 * Android context. Each section of the config is delegated to an injected mapper.
 * AdTechFeaturesConfig calls back into this class's internal members to build the feature
 * sections. Most properties of the returned config are computed once, when createSdkConfig runs.
 * userAgent and deviceType are getters, so they are worked out again on every read.
 */
package com.veltavo.tve.adtech.mapper

import android.content.Context
import android.webkit.WebSettings
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.sdk.PlayerOverlayConfig
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.AppInfo
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.ClientConfig
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.DeviceInfo
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.FreewheelConfig
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.SdkFeatures
import com.veltavo.common.ContextUtils
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.data.model.FeaturesConfig
import com.veltavo.tve.presentation.utils.DeviceUtils

class AdTechConfigMapper(
    private val context: Context,
    private val buildInformation: BuildInformation,
    private val deviceMapper: DeviceMapper,
    private val freewheelMapper: FreewheelMapper,
    private val ssaiBeaconingMapper: BeaconingConfigMapper,
    internal val comScoreMapper: ComScoreMapper,
    internal val kantarMapper: KantarMapper,
    private val nielsenDcrMapper: NielsenConfigMapper,
    internal val openMeasurementMapper: OpenMeasurementMapper,
    private val pauseAdsMapper: SdkParamsMapper,
    private val siteIDString: String,
) {

    /**
     * This fallback user agent is built once, on first use. codeName is empty, so the release is
     * followed directly by the platform name. For example, release R, device D, platform P and
     * version V give "Mozilla/R (Linux; U; D RP Build/V)".
     */
    private val userAgent: Lazy<String> = lazy {
        val manufacturer = ContextUtils.getPlatformName(context)
        val deviceName = ContextUtils.getDeviceName(context)
        val release = buildInformation.versionRelease
        val codeName = ""
        val fingerprint = buildInformation.versionName
        "Mozilla/$release (Linux; U; $deviceName $release$codeName$manufacturer Build/$fingerprint)"
    }

    private fun getFormFactor(): Platform {
        return if (DeviceUtils.isTablet(context)) {
            Platform.AndroidPlatform(FormFactor.TABLET)
        } else {
            Platform.AndroidPlatform(FormFactor.MOBILE_PHONE)
        }
    }

    /**
     * The platform name must match an enum name exactly. Any other value falls through to the
     * tablet-or-phone check.
     */
    private fun getDeviceType(): Platform {
        val packageName = ContextUtils.getPlatformName(context)
        return when (packageName) {
            PlatformType.ANDROIDTV.name -> Platform.AndroidTvPlatform
            PlatformType.FIRETV.name -> Platform.FireTvPlatform
            else -> getFormFactor()
        }
    }

    /**
     * Returns null when featuresConfig, its nielsen section or that section's dcr is null.
     * Otherwise the whole nielsen section is mapped.
     */
    internal fun createNielsenConfig(
        featuresConfig: FeaturesConfig?,
    ) = featuresConfig
        ?.nielsen
        ?.takeIf { it.dcr != null }
        ?.let { nielsenDcrMapper.map(it) }

    /**
     * The overlay values are fixed and do not depend on featuresConfig.
     */
    internal fun createPauseAdsConfig() = pauseAdsMapper.map(
        playerOverlayConfig = PlayerOverlayConfig(208, 208u),
    )

    /**
     * If the WebView call returns null, the !! throws, and that exception is caught like any
     * other. In either case the lazily built string from getFallbackUserAgent is used.
     */
    private fun resolveUserAgent(): String {
        return try {
            // Attempt to retrieve the actual user agent from WebView
            return WebSettings.getDefaultUserAgent(context)!!
        } catch (e: Exception) {
            // Fall back to generating a user agent if WebView approach fails
            getFallbackUserAgent()
        }
    }

    private fun getFallbackUserAgent(): String {
        return userAgent.value
    }

    /**
     * Returns an anonymous SdkConfig. Its initialized properties capture their values at creation.
     * The feature section receives this mapper so it can reach the internal mapping helpers.
     */
    fun createSdkConfig(featuresConfig: FeaturesConfig?): SdkConfig = object : SdkConfig {

        override val deviceInfo: DeviceInfo = deviceMapper.toDeviceInfo(buildInformation)
        override val applicationId: String = buildInformation.applicationID
        override val featureConfig: SdkFeatures = AdTechFeaturesConfig(featuresConfig, this@AdTechConfigMapper)
        override val freewheelConfig: FreewheelConfig = freewheelMapper.toFreewheelConfig(featuresConfig?.freewheel)
        override val platform: PlatformType = getPlatform(ContextUtils.getPlatformName(context))
        override val network: String = buildInformation.flavorNetwork
        override val appName: String = context.applicationInfo.loadLabel(context.packageManager).toString()
        override val appVersion: String = buildInformation.versionName
        override val siteIdentifier: SiteId = SiteId.from(siteIDString)
        override val ssaiConfig: ClientConfig = ssaiBeaconingMapper.map(featuresConfig)
        // These SDK identity values are constants and are not taken from buildInformation.
        override val sdkInfo: AppInfo = AppInfo(
            entitlementSourceType = 7,
            appSource = "Discovery Player Android googlePlay",
            appVersion = "1.8.1",
        )
        // Every read calls resolveUserAgent, so WebView is queried again each time.
        override val userAgent: String
            get() = resolveUserAgent()
        override val deviceType: Platform
            get() = getDeviceType()
    }



    companion object
}
