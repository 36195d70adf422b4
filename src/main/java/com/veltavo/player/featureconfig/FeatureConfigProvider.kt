/*
 * Answers the player's feature-flag and config queries by forwarding a FeatureConfigKeys name to a
 * resolver set through setFeatureConfigResolver. Each public getter passes a default value, and
 * the runtime type of that default picks the resolver method inside getFeature. If no resolver is
 * set, or its call yields null, the getter returns the default and logs a debug line. The resolver
 * is one mutable field of this singleton shared by every caller, so getters only return configured
 * values once setFeatureConfigResolver has run, and a later call replaces the earlier resolver.
 */
package com.veltavo.player.featureconfig

import com.veltavo.player.utils.log.PlayerLogger

internal object FeatureConfigProvider {
    private const val LOG_TAG = "FeatureConfigProvider"

    /**
     * This field stays null until setFeatureConfigResolver runs, and while it is null every getter
     * returns its own default.
     */
    private var featureConfigResolver: FeatureConfigResolver? = null

    fun setFeatureConfigResolver(featureConfigResolver: FeatureConfigResolver) {
        this.featureConfigResolver = featureConfigResolver
    }

    fun isTunnelingEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.TUNNELING, false)
    }

    fun isCmcdEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.CMCD, false)
    }

    fun isAsyncQueueEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.ASYNC_QUEUE, false)
    }

    fun isManifestParsingRetryEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.MANIFEST_PARSING_RETRY, false)
    }

    fun isMediaSegmentRetryEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.MEDIA_SEGMENT_RETRY, false)
    }

    fun isAudioTrackFallbackEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.AUDIO_TRACK_FALLBACK, false)
    }

    /**
     * The fallback is on only for codes listed in the resolved config. With the default empty
     * list, for example when no resolver is set, this returns false for every code.
     */
    fun isDrmSecurityLevelFallbackEnabled(errorCode: Int): Boolean {
        return getFeature(
            FeatureConfigKeys.DRM_SECURITY_LEVEL_FALLBACK,
            DrmSecurityLevelFallbackConfig()
        ).drmSecurityLevelFallbackErrorCodes.contains(errorCode)
    }

    fun isFilterHdrForHdcpV1Enabled(): Boolean {
        return getFeature(FeatureConfigKeys.FILTER_HDR_FOR_HDCP_V1, false)
    }

    /**
     * This is the only getter whose default is true, so Dolby audio over Bluetooth counts as
     * disabled unless the resolver returns false.
     */
    fun isDolbyAudioOverBluetoothDisabled(): Boolean {
        return getFeature(FeatureConfigKeys.DISABLE_DOLBY_AUDIO_OVER_BLUETOOTH, true)
    }

    fun isDolbyAudioSupportCheckDisabled(): Boolean {
        return getFeature(FeatureConfigKeys.DISABLE_DOLBY_AUDIO_SUPPORT_CHECK, false)
    }

    fun isMuxVerboseModelReportingEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.MUX_VERBOSE_MODEL_REPORTING, false)
    }

    fun isMultiplatformTimelineManagerEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.MULTIPLATFORM_TIMELINE_MANAGER, false)
    }

    fun isMultiPlatformPirEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.MULTI_PLATFORM_PIR, false)
    }

    fun isVideoSoftwareDecoderFallbackEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.VIDEO_SOFTWARE_DECODER_FALLBACK, false)
    }

    fun isSingleWindowFullscreenDialogEnabled(): Boolean {
        return getFeature(FeatureConfigKeys.SINGLE_WINDOW_FULLSCREEN_DIALOG, false)
    }

    fun getErrorMappingConfig(): ErrorMappingConfig {
        return getFeature(FeatureConfigKeys.ERROR_MAPPING_CONFIG, ErrorMappingConfig())
    }

    fun getVideoFallbackConfig(): VideoFallbackConfig {
        return getFeature(FeatureConfigKeys.VIDEO_FALLBACK_CONFIG, VideoFallbackConfig())
    }

    fun getResiliencyConfig(): FeatureConfigSnapshot {
        return getFeature(FeatureConfigKeys.RESILIENCY_CONFIG, FeatureConfigSnapshot())
    }

    fun getTextRendererExceptionConfig(): PlaybackFeatureConfig {
        return getFeature(
            FeatureConfigKeys.TEXT_RENDERER_EXCEPTION,
            PlaybackFeatureConfig()
        )
    }

    private val defaultConfig = RetryButtonOnErrorViewConfig()

    /**
     * The runtime type of defaultValue chooses the resolver call, so T should be one of the types
     * listed below. A default of another type, such as an Int 5, goes to the else branch: that
     * branch logs an unsupported type and returns 5 unchanged.
     */
    private fun <T> getFeature(featureName: String, defaultValue: T): T {
        val value: Any? = when (defaultValue) {
            is Boolean -> featureConfigResolver?.getBoolean(
                featureName,
                defaultValue
            )

            is String -> featureConfigResolver?.getString(featureName, defaultValue)
            is FeatureConfigSnapshot -> featureConfigResolver?.getFeatureConfigSnapshot(
                featureName,
                defaultValue
            )

            is PlaybackFeatureConfig -> featureConfigResolver?.getPlaybackFeatureConfig(
                featureName,
                defaultValue
            )

            is ErrorMappingConfig -> featureConfigResolver?.getErrorMappingConfig(
                featureName,
                defaultValue
            )

            is VideoFallbackConfig -> featureConfigResolver?.getVideoFallbackConfig(
                featureName,
                defaultValue
            )

            is RetryButtonOnErrorViewConfig -> featureConfigResolver?.getRetryButtonOnErrorViewConfig(
                featureName,
                defaultValue
            )

            is DrmSecurityLevelFallbackConfig -> featureConfigResolver?.getDrmSecurityLevelFallbackConfig(
                featureName,
                defaultValue
            )

            is PlayerErrorOverlayMessagingConfig -> featureConfigResolver?.getPlayerErrorOverlayMessagingConfig(
                featureName,
                defaultValue
            )

            is NetworkStatusMonitorConfig -> featureConfigResolver
                ?.getNetworkStatusMonitorConfig(featureName, defaultValue)

            else -> defaultValue.also { logUnsupportedType(featureName) }
        }
        // A null here means the resolver is missing or answered null. Both cases return the
        // default and log its toString.
        return if (value == null) {
            logMissingFeatureValue(featureName, defaultValue.toString())
            defaultValue
        } else {
            // Each branch asks the resolver for the type of defaultValue, and the else branch
            // returns defaultValue itself, so the cast to T holds as long as the resolver returns
            // the type it was asked for.
            @Suppress("UNCHECKED_CAST")
            (value as T)
        }
    }

    /**
     * This logs on every getter call made while the resolver is null or answers null, so the line
     * repeats for each query.
     */
    private fun logMissingFeatureValue(featureName: String, defaultValue: String) {
        PlayerLogger.debugWithTag(
            LOG_TAG,
            "Tried to get value for FeatureConfig $featureName before set(...) or after " +
                    "destroy() - returning default value ($defaultValue)"
        )
    }

    /**
     * This runs only from the else branch. The default is non-null there, so the missing-value log
     * is not also written.
     */
    private fun logUnsupportedType(featureName: String) {
        PlayerLogger.debugWithTag(
            LOG_TAG,
            "Tried to get value with unsupported type for FeatureConfig $featureName - " +
                    "returning default"
        )
    }
}
