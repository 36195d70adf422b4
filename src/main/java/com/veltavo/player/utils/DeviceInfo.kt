/*
 * Reads device model, manufacturer and SDK level from Build on each access; a null model or
 * manufacturer becomes an empty string.
 */
package com.veltavo.player.utils

import android.os.Build

/**
 * The device the player runs on, as the device rules of feature configs and the device
 * workarounds see it.
 */
object DeviceInfo {
    val model: String get() = Build.MODEL.orEmpty()

    val manufacturer: String get() = Build.MANUFACTURER.orEmpty()

    fun sdkVersion(): Int = Build.VERSION.SDK_INT
}
