/*
 * Declares the one config object an app implements to start the ad-tech SDK; the nested data
 * classes and interfaces are the value types its properties return. An implementer supplies the
 * abstract properties, may keep the defaults for debug, test environment and the optional feature
 * configs, and gets the two BoltConfig members from userAgent and deviceType. The extension
 * functions in SdkConfigKt and toNielsenCompatConfig read these values to build the Sonic playback
 * request and the Comscore, Kantar and Nielsen configs. A null feature config means off.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.sdk.AdConfig
import com.veltavo.adtech.sdk.bolt.BoltConfig
import com.veltavo.adtech.sdk.ticketstub.TicketStubOverlayConfig

/**
 * The configuration the app hands to the ad-tech SDK: who the app and device are, and which
 * measurement and ad features are on (a null feature config leaves that module out). As an
 * [AdConfig] it names the user agent and the device platform to the SDK's shared services, and as a
 * [BoltConfig] it gives the PIR config of the Bolt request params.
 */
interface SdkConfig : BoltConfig {
    val deviceInfo: DeviceInfo
    val applicationId: String
    val featureConfig: SdkFeatures
    val freewheelConfig: FreewheelConfig
    val platform: PlatformType
    val network: String
    val appName: String
    /**
     * toModel sends this as the productCode of the Sonic request, not as a version field.
     */
    val appVersion: String
    val siteIdentifier: SiteId
    /**
     * toModel turns it into an SsaiBeaconingConfig with both flags unchanged, where
     * isBeaconDispatchDisabled reads vodEnabled and isVideoViewDisabled reads liveEnabled.
     */
    val ssaiConfig: ClientConfig
    /**
     * toModel sends appSource and appVersion as the video player's name and version;
     * entitlementSourceType is not part of that request.
     */
    val sdkInfo: AppInfo
    val userAgent: String
    val deviceType: Platform

    /** Vendor SDKs log verbosely (Kantar, Nielsen) when set. */
    val isDebug: Boolean
        get() = false

    /** BrightLine and Open Measurement use their test (sandbox) environments when set. */
    val isTestEnvironment: Boolean
        get() = false

    /**
     * Unless an implementer overrides it again, BoltConfig readers get the user agent as the ad
     * unit id, and deviceType as adMetadata below.
     */
    override val adUnitId: String
        get() = userAgent

    override val adMetadata: Platform
        get() = deviceType

    data class DeviceInfo(
        val language: String,
        val deviceManufacturer: String,
        val deviceModel: String,
        val os: String,
        val apiVersion: String,
    )

    /** How the SDK identifies itself to the ad server. */
    data class AppInfo(
        val entitlementSourceType: Int,
        val appSource: String,
        val appVersion: String,
    )

    data class FreewheelConfig(
        val cxenseEnabled: Boolean,
        val nielsenDarId: String,
    )

    /** Client-side settings for server-side ad beaconing. */
    interface ClientConfig {
        val vodEnabled: Boolean
        val liveEnabled: Boolean
    }

    /**
     * Every module config here is nullable except pauseAdsConfig, so pause ads cannot be switched
     * off by leaving a value out.
     */
    interface SdkFeatures {
        val googlePalConfig: GooglePalConfig?
        val nielsenConfig: NielsenConfig?
        val comScoreConfig: ComScoreConfig?
        val kantarConfig: KantarConfig?
        val brightlineConfig: BrightlineConfig?
        val openMeasurementConfig: OpenMeasurementConfig?
        val pauseAdsConfig: PauseAdsConfig
        val reportingConfig: ReportingConfig?

        /** No config of the app gives one: while null, the ticket stub overlay is left out. */
        val ticketStubConfig: TicketStubOverlayConfig?
            get() = null

        /**
         * Gemius, Innovid, viewability and the ad UI have no settings the SDK reads:
         * DefaultAdTechSdk builds none of them, with or without a value here.
         */
        val gemiusConfig: Any?
            get() = null
        val innovidConfig: Any?
            get() = null
        val viewabilityConfig: Any?
            get() = null
        val adUiConfig: Any?
            get() = null

        /** [isIconSupported]: the player draws the ads' VAST icons (no overlay here does). */
        data class GooglePalConfig(val disableInitializeTimeout: Boolean, val isIconSupported: Boolean = false)

        /**
         * toNielsenCompatConfig maps dcr to the App ID, prodEndpoint to the API endpoint and
         * emmPingEndpoint to the field named sdkVersion.
         */
        interface NielsenConfig {
            val region: String
            val dcr: String?
            val prodEndpoint: String
            val emmPingEndpoint: String
        }

        data class ComScoreConfig(
            val appVersion: String,
            val clientNumber: Int?,
            val enableValidationMode: Boolean,
            val flavor: String,
            val projectId: String?,
            val publisherId: String,
            val publisherName: String,
            val site: String?,
            val subSite: String?,
            val vSite: String?,
            val stationCodeMap: Map<String, String>?,
        )

        /**
         * toKantarCompatConfig flattens site into the SDK's KantarConfig and leaves deviceId and
         * sampleMarketId behind; since deviceCategoryId is non-null here, KantarCompat's
         * form-factor fallback is never taken for configs built that way.
         */
        data class KantarConfig(
            val site: KantarSite,
            val deviceCategoryId: String,
            val deviceId: String,
            val sampleMarketId: String?,
        ) {
            /**
             * siteName must not be blank and market must be one KantarMarket.fromValue accepts, or
             * KantarCompat logs an error and no Kantar config is built.
             */
            data class KantarSite(
                val siteName: String,
                val streamTypeVod: String,
                val streamTypeLive: String,
                val market: String,
            )
        }

        /** Carries no settings: its presence turns the BrightLine overlay on. */
        class BrightlineConfig

        interface OpenMeasurementConfig {
            val omidInteractionTypeEnabled: Boolean
        }

        interface PauseAdsConfig {
            val playerOverlayConfig: com.veltavo.adtech.sdk.PlayerOverlayConfig

            /** Idle time before the pause ad shows and beacon debounce; 0 keeps the module's defaults. */
            val displayDelayMs: Long
                get() = 0
            val displayDurationMs: Long
                get() = 0
            val mode: Features.PauseAds.Mode
                get() = Features.PauseAds.Mode.STATIC
        }

        interface ReportingConfig
    }

    interface Features {
        interface PauseAds {
            /** STATIC shows the pause ad of the timeline; DYNAMIC fetches one on each pause. */
            enum class Mode { STATIC, DYNAMIC }
        }
    }
}
