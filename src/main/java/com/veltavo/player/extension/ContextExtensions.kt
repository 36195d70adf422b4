package com.veltavo.player.extension

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.view.View

/**
 * Keys are all lower case, so a mixed-case model string matches no entry. Some models need both a
 * hyphen and an underscore spelling, each as its own key.
 */
val BRAND_BY_MODEL = mapOf(
    "c71kw200" to DeviceBrand.DIRECTV,
    "c71kw400" to DeviceBrand.DIRECTV,
    "hp40ax2" to DeviceBrand.DIRECTV,
    "p21kw500" to DeviceBrand.DIRECTV,

    "b820c-a15-zte" to DeviceBrand.IZZI,
    "b820c-a15_zte" to DeviceBrand.IZZI,
    "hy40a1" to DeviceBrand.IZZI,
    "hy4002" to DeviceBrand.IZZI,
    "franklin" to DeviceBrand.IZZI,

    "b866v2f" to DeviceBrand.MEGA_CABLE,
    "b826c-a12-zte" to DeviceBrand.MEGA_CABLE,
    "b826c-a12_zte" to DeviceBrand.MEGA_CABLE,
    "ucw4046meg" to DeviceBrand.MEGA_CABLE,
    "b866v2-zte" to DeviceBrand.MEGA_CABLE,
    "b866v2_zte" to DeviceBrand.MEGA_CABLE,

    "usw8052skb" to DeviceBrand.SKY_BR,
    "skr02" to DeviceBrand.SKY_BR,

    "kstb3226" to DeviceBrand.SKY_MX,
    "sei800skm" to DeviceBrand.SKY_MX,
    "zxv10" to DeviceBrand.SKY_MX,
    "b866v2-h" to DeviceBrand.SKY_MX,

    "sei500l" to DeviceBrand.VTR,
    "sei400tv" to DeviceBrand.VTR,
    "ipa1114hdw" to DeviceBrand.VTR
)

/**
 * Finds an [Activity] from the current [Context].
 */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext?.findActivity()
    else -> null
}

/**
 * Finds an [Activity] from the current [View].
 */
fun View.activity(): Activity? {
    // Returns null when no Activity sits anywhere in the view's context chain.
    return context.findActivity()
}

/**
 * Checks if the device is android automotive.
 */
fun Context.isAutomotive(): Boolean {
    // FEATURE_AUTOMOTIVE is only queried from API 23 (M). Below that the result is always false.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)
}

fun String?.isNotNullOrEmpty() = !isNullOrEmpty()

/**
 * Checks if the device is an Android TV based device.
 */
fun Context.isTelevision(): Boolean {
    val uiModeManager = getSystemService(Context.UI_MODE_SERVICE)
            as UiModeManager

    val currentModeType = uiModeManager.currentModeType

    // Only the television mode type gives true. Car, desk, watch and normal modes give false.
    return currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
}

/**
 * Checks if an accessibility service (e.g. a screen reader) is turned on.
 */
fun Context.isAccessibilityEnabled(): Boolean =
    (getSystemService(Context.ACCESSIBILITY_SERVICE) as? android.view.accessibility.AccessibilityManager)?.isEnabled == true

/**
 * Checks if the device is a phone: a handset-sized screen (smallest width under 600dp) that is not
 * a TV.
 */
fun Context.isPhone(): Boolean = !isTelevision() && resources.configuration.smallestScreenWidthDp < 600
