/*
 * Platform helpers that read the device and the view hierarchy. ContextUtils.getActivity and the
 * View extension both delegate to findActivity, which unwraps context wrappers.
 */
package com.veltavo.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.view.View

object ContextUtils {

    /** The activity a view is shown in, through any context wrappers; null when there is none. */
    fun getActivity(view: View): Activity? = view.context.findActivity()

    /**
     * The kind of Android the app runs on, by the names of the ad SDK's platform types: FIRETV on
     * a Fire TV, ANDROIDTV on another TV (leanback), ANDROID otherwise.
     */
    fun getPlatformName(context: Context): String {
        val packageManager = context.packageManager
        return when {
            // A device that reports both features gets the first label, so this check must come
            // before the leanback one.
            packageManager.hasSystemFeature("amazon.hardware.fire_tv") -> "FIRETV"
            packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) -> "ANDROIDTV"
            else -> "ANDROID"
        }
    }

    /** The device's model name as it reports it. */
    fun getDeviceName(context: Context): String = Build.MODEL.orEmpty()
}

fun Context.findActivity(): Activity? {
    var current: Context? = this
    // Walks the baseContext chain. An Application is a ContextWrapper but not an Activity, so its
    // walk reaches its non-wrapper base and ends in null.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

fun View.getActivity(): Activity? = context.findActivity()
