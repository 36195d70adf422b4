/*
 * Looks up feature values by name in a fixed list of configs and turns the raw string into the
 * type the caller asks for. Every getter goes through getRawValue first. A missing name or a
 * config that fails the valid check returns the caller's default without any parsing. Boolean
 * values are parsed strictly, and structured values are decoded as JSON with the given serializer.
 * Any parse failure is logged under TAG, and the default is returned.
 */
package com.veltavo.player.featureconfig

import com.veltavo.player.utils.log.PlayerLogger
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlin.text.toBooleanStrict

class FeatureConfigResolver(private val featureConfigs: List<FeatureConfig>, private val deviceModel: String) {
    fun getString(featureName: String, defaultValue: String): String {
        // No parsing is done here, so whatever string is stored comes back unchanged.
        return getRawValue(featureName) ?: return defaultValue
    }

    fun getBoolean(featureName: String, defaultValue: Boolean): Boolean {
        val rawValue = getRawValue(featureName) ?: return defaultValue

        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        return try {
            // Lowercasing first lets "TRUE" or "False" parse. toBooleanStrict still rejects
            // anything else, such as "yes" or "1", and that value lands in the catch below.
            rawValue.lowercase().toBooleanStrict()
        } catch (ex: IllegalArgumentException) {
            PlayerLogger.warnWithTag(
                TAG,
                "Expected ${String::class.java.simpleName} value type for $featureName but " +
                    "($rawValue) was received - using $defaultValue (default value) \n" +
                    "Caused by: ${ex.message}",
            )
            // A malformed value never escapes as an exception; the caller just gets its own
            // default.
            defaultValue
        }
    }

    // The device model rule is read but not applied yet, so every config counts as valid.
    val FeatureConfig.valid: Boolean
        get() {
            deviceModelsRule
            return true
        }

    /**
     * T is reified so that its class name can appear in the warning. runCatching catches anything
     * decoding throws, and getOrDefault then swaps in the default. The default Json instance
     * rejects unknown keys, so a payload with an extra field also falls back to the default.
     */
    private inline fun <reified T> getJsonConfigGeneric(
        featureName: String,
        defaultValue: T,
        serializer: DeserializationStrategy<T>,
    ): T {
        val rawValue = getRawValue(featureName) ?: return defaultValue

        return runCatching<T> {
            Json.decodeFromString(serializer, rawValue)
        }
        .onFailure {
            PlayerLogger.warnWithTag(
                TAG,
                "Expected ${T::class.java.simpleName} value type for $featureName but " +
                    "($rawValue) was received - using $defaultValue (default value) \n" +
                    "Caused by: ${it.message}",
            )
        }
        .getOrDefault(defaultValue)
    }

    /**
     * Each typed getter below only pairs its type's generated serializer with the shared JSON path
     * above.
     */
    fun getDrmSecurityLevelFallbackConfig(featureName: String, defaultValue: DrmSecurityLevelFallbackConfig): DrmSecurityLevelFallbackConfig {
        return getJsonConfigGeneric(featureName, defaultValue, DrmSecurityLevelFallbackConfig.serializer())
    }

    fun getUserPlanIdConfig(featureName: String, defaultValue: UserPlanIdConfig): UserPlanIdConfig {
        return getJsonConfigGeneric(featureName, defaultValue, UserPlanIdConfig.serializer())
    }

    fun getPlayerErrorOverlayMessagingConfig(featureName: String, defaultValue: PlayerErrorOverlayMessagingConfig): PlayerErrorOverlayMessagingConfig {
        return getJsonConfigGeneric(featureName, defaultValue, PlayerErrorOverlayMessagingConfig.serializer())
    }

    fun getNetworkStatusMonitorConfig(featureName: String, defaultValue: NetworkStatusMonitorConfig): NetworkStatusMonitorConfig {
        return getJsonConfigGeneric(featureName, defaultValue, NetworkStatusMonitorConfig.serializer())
    }

    fun getFeatureConfigSnapshot(featureName: String, defaultValue: FeatureConfigSnapshot): FeatureConfigSnapshot {
        return getJsonConfigGeneric(featureName, defaultValue, FeatureConfigSnapshot.serializer())
    }

    fun getRetryButtonOnErrorViewConfig(featureName: String, defaultValue: RetryButtonOnErrorViewConfig): RetryButtonOnErrorViewConfig {
        return getJsonConfigGeneric(featureName, defaultValue, RetryButtonOnErrorViewConfig.serializer())
    }

    fun getPlaybackFeatureConfig(featureName: String, defaultValue: PlaybackFeatureConfig): PlaybackFeatureConfig {
        return getJsonConfigGeneric(featureName, defaultValue, PlaybackFeatureConfig.serializer())
    }

    fun getErrorMappingConfig(featureName: String, defaultValue: ErrorMappingConfig): ErrorMappingConfig {
        return getJsonConfigGeneric(featureName, defaultValue, ErrorMappingConfig.serializer())
    }

    fun getVideoFallbackConfig(featureName: String, defaultValue: VideoFallbackConfig): VideoFallbackConfig {
        return getJsonConfigGeneric(featureName, defaultValue, VideoFallbackConfig.serializer())
    }

    /**
     * find stops at the first entry with a matching name, so with duplicates only the first is
     * used. If that entry is not valid, the result is null even when a later duplicate would pass.
     */
    fun getRawValue(featureName: String): String? = featureConfigs
        .find { it.name == featureName }?.takeIf { it.valid }?.value

    companion object {
        private const val TAG = "FeatureConfigResolver"
    }
}
