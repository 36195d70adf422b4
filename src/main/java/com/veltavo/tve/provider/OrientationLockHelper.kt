/*
 * Tracks whether the player should be treated as landscape and either applies or restores
 * orientation. The first applyOrientationConfig call records LANDSCAPE on tablets and PORTRAIT
 * otherwise. Later apply calls run the caller's callback only while the screen is horizontal.
 * restoreOrientationConfig acts on a recorded landscape state and then resets the state to
 * portrait.
 */
package com.veltavo.tve.provider

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import com.veltavo.common.isTablet
import com.veltavo.tve.player.helper.OrientationConfigHelper
import com.veltavo.tve.ui.components.utils.OrientationUtils

class OrientationLockHelper : OrientationConfigHelper {
    private var orientationState = Configuration.ORIENTATION_PORTRAIT

    override fun applyOrientationConfig(
        context: Context,
        changeOrientationConfig: () -> Unit,
    ) {
        // Only a state set to LANDSCAPE by an earlier call can lead to the callback. On
        // non-tablets the state stays PORTRAIT and apply never acts.
        if (orientationState == Configuration.ORIENTATION_LANDSCAPE) {
            if (OrientationUtils.isHorizontalOrientation(context)) changeOrientationConfig()
        } else {
            orientationState = when (context.isTablet) {
                true -> Configuration.ORIENTATION_LANDSCAPE
                else -> Configuration.ORIENTATION_PORTRAIT
            }
        }
    }

    override fun restoreOrientationConfig(
        context: Context,
        changeOrientationConfig: () -> Unit,
    ) {
        val isHorizontalOrientation = OrientationUtils.isHorizontalOrientation(context)
        if (orientationState == Configuration.ORIENTATION_LANDSCAPE) {
            // If landscape is recorded but the screen is not horizontal, an Activity context is
            // set to sensor landscape instead of running the callback.
            if (isHorizontalOrientation) changeOrientationConfig()
            else if (context is Activity) context.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        // Resets the state, so the next apply call checks the device type again.
        orientationState = Configuration.ORIENTATION_PORTRAIT
    }
}
