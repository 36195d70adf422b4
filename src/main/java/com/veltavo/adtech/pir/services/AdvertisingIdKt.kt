package com.veltavo.adtech.pir.services

import com.veltavo.adtech.common.extensions.nullIfBlank
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.PlatformType

/**
 * Builds and returns a Freewheel ID.
 *
 * Builds a Freewheel ID given a device type and an advertising ID, or returns null if the advertising ID is
 * null/blank, or if the advertising ID is restricted.
 *
 * @param[advertisingId] The advertising ID to use in the Freewheel ID.
 * @param[deviceType] The device type to use in the Freewheel ID.
 * @param[limitAdTracking] Whether the advertising ID is restricted.
 */
fun freewheelIdForDeviceType(
    advertisingId: String?,
    deviceType: Platform,
    limitAdTracking: Boolean,
): String? = buildFreewheelId(advertisingId, deviceType.devicePrefixForDeviceType(), limitAdTracking)

/**
 * Builds and returns a Freewheel ID.
 *
 * Builds a Freewheel ID given a platform and an advertising ID, or returns null if the advertising ID is
 * null/blank, or if the advertising ID is restricted.
 *
 * @param[advertisingId] The advertising ID to use in the Freewheel ID.
 * @param[platform] The platform to use in the Freewheel ID.
 * @param[limitAdTracking] Whether the advertising ID is restricted.
 */
fun freewheelIdForPlatform(
    advertisingId: String?,
    platform: PlatformType,
    limitAdTracking: Boolean,
): String? = buildFreewheelId(advertisingId, platform.devicePrefixForPlatform(), limitAdTracking)

/**
 * Joins the prefix and the advertising ID with a colon, giving for example
 * "google_advertising_id:abc123"; returns null when tracking is limited or the ID is null or
 * blank.
 */
fun buildFreewheelId(
    advertisingId: String?,
    freewheelDevicePrefix: String,
    limitAdTracking: Boolean,
): String? =
    if (limitAdTracking) {
        // Limited tracking takes priority, so no ID is built even when a valid advertising ID is
        // present.
        null
    } else {
        advertisingId
            ?.nullIfBlank()
            ?.let { id -> "$freewheelDevicePrefix:$id" }
    }

/**
 * Fire TV and Fire tablet devices use the Amazon prefix; every other device type falls back to the
 * Google prefix.
 */
fun Platform.devicePrefixForDeviceType(): String =
    when (this) {
        Platform.FireTvPlatform,
        Platform.FireTabletPlatform,
        -> "amazon_advertising_id"

        else -> "google_advertising_id"
    }

/**
 * Mirrors the device-type mapping for the platform enum, so a new Amazon platform must be listed
 * here too or it gets the Google prefix.
 */
fun PlatformType.devicePrefixForPlatform(): String =
    when (this) {
        PlatformType.FIRETV,
        PlatformType.FIREOS,
        -> "amazon_advertising_id"

        else -> "google_advertising_id"
    }
